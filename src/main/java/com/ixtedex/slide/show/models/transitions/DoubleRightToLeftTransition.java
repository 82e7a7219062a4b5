package com.ixtedex.slide.show.models.transitions;

import android.graphics.RectF;

import com.ixtedex.slide.show.models.Transition;

/**
 * The next slide comes in as two halves: the top one sliding left from the right, the bottom one
 * sliding right from the left.
 */
public class DoubleRightToLeftTransition extends Transition {

    public DoubleRightToLeftTransition() {
        super(7);
    }

    @Override
    protected RectF[] getPieces(float p) {
        return halves(p, true, -1);
    }
}
