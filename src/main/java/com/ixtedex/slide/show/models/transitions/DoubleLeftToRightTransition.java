package com.ixtedex.slide.show.models.transitions;

import android.graphics.RectF;

import com.ixtedex.slide.show.models.Transition;

/**
 * The next slide comes in as two halves: the top one sliding right from the left, the bottom one
 * sliding left from the right.
 */
public class DoubleLeftToRightTransition extends Transition {

    public DoubleLeftToRightTransition() {
        super(9);
    }

    @Override
    protected RectF[] getPieces(float p) {
        return halves(p, true, 1);
    }
}
