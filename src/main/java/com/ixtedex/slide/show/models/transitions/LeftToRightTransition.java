package com.ixtedex.slide.show.models.transitions;

import android.graphics.RectF;

import com.ixtedex.slide.show.models.Transition;

/**
 * The next slide slides in from the left, moving right.
 */
public class LeftToRightTransition extends Transition {

    public LeftToRightTransition() {
        super(8);
    }

    @Override
    protected RectF[] getPieces(float p) {
        return moved(p - 1, 0);
    }
}
