package com.ixtedex.slide.show.models.transitions;

import android.graphics.RectF;

import com.ixtedex.slide.show.models.Transition;

/**
 * The next slide comes in as two halves: the left one sliding up from the bottom, the right one
 * sliding down from the top.
 */
public class DoubleBottomToTopTransition extends Transition {

    public DoubleBottomToTopTransition() {
        super(15);
    }

    @Override
    protected RectF[] getPieces(float p) {
        return halves(p, false, -1);
    }
}
