package com.ixtedex.slide.show.models.transitions;

import android.graphics.RectF;

import com.ixtedex.slide.show.models.Transition;

/**
 * The next slide slides in from the right, moving left.
 */
public class RightToLeftTransition extends Transition {

    public RightToLeftTransition() {
        super(6);
    }

    @Override
    protected RectF[] getPieces(float p) {
        return moved(1 - p, 0);
    }
}
