package com.ixtedex.slide.show.models.transitions;

import android.graphics.RectF;

import com.ixtedex.slide.show.models.Transition;

/**
 * The next slide opens like a page from the bottom edge up.
 */
public class BookOpenBottomToTopTransition extends Transition {

    public BookOpenBottomToTopTransition() {
        super(16);
    }

    @Override
    protected RectF[] getPieces(float p) {
        return new RectF[]{FULL, new RectF(0, 1 - p, 1, 1)};
    }
}
