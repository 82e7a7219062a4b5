package com.ixtedex.slide.show.models.transitions;

import android.graphics.RectF;

import com.ixtedex.slide.show.models.Transition;

/**
 * The next slide opens like a page from the left edge to the right.
 */
public class BookOpenLeftToRightTransition extends Transition {

    public BookOpenLeftToRightTransition() {
        super(17);
    }

    @Override
    protected RectF[] getPieces(float p) {
        return new RectF[]{FULL, new RectF(0, 0, p, 1)};
    }
}
