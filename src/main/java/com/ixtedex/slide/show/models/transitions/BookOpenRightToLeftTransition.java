package com.ixtedex.slide.show.models.transitions;

import android.graphics.RectF;

import com.ixtedex.slide.show.models.Transition;

/**
 * The next slide opens like a page from the right edge to the left.
 */
public class BookOpenRightToLeftTransition extends Transition {

    public BookOpenRightToLeftTransition() {
        super(18);
    }

    @Override
    protected RectF[] getPieces(float p) {
        return new RectF[]{FULL, new RectF(1 - p, 0, 1, 1)};
    }
}
