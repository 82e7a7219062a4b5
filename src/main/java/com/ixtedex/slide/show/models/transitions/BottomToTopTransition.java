package com.ixtedex.slide.show.models.transitions;

import android.graphics.RectF;

import com.ixtedex.slide.show.models.Transition;

/**
 * The next slide slides in from the bottom, moving up.
 */
public class BottomToTopTransition extends Transition {

    public BottomToTopTransition() {
        super(14);
    }

    @Override
    protected RectF[] getPieces(float p) {
        return moved(0, 1 - p);
    }
}
