package com.ixtedex.slide.show.models.transitions;

import android.graphics.RectF;

import com.ixtedex.slide.show.models.Transition;

/**
 * A grid of cells closes horizontally over the previous slide, neighbouring cells from opposite
 * edges.
 */
public class HorizontalGridTransition extends Transition {

    public HorizontalGridTransition() {
        super(21);
    }

    @Override
    protected RectF[] getPieces(float p) {
        return cells(p, false);
    }
}
