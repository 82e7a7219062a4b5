package com.ixtedex.slide.show.models.transitions;

import android.graphics.RectF;

import com.ixtedex.slide.show.models.Transition;

/**
 * The next slide comes in as two halves: the left one sliding down from the top, the right one
 * sliding up from the bottom.
 */
public class DoubleTopToBottomTransition extends Transition {

    public DoubleTopToBottomTransition() {
        super(2);
    }

    @Override
    protected RectF[] getPieces(float p) {
        return halves(p, false, 1);
    }
}
