package com.ixtedex.slide.show.models.transitions;

import android.graphics.RectF;

import com.ixtedex.slide.show.models.Transition;

/**
 * A grid of cells closes vertically over the previous slide, neighbouring cells from opposite
 * edges.
 */
public class VerticalGridTransition extends Transition {

    public VerticalGridTransition() {
        super(20);
    }

    @Override
    protected RectF[] getPieces(float p) {
        return cells(p, true);
    }
}
