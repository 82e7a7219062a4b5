package com.ixtedex.slide.show.models.transitions;

import android.graphics.Path;

import com.ixtedex.slide.show.models.Transition;

/**
 * The next slide shows through a growing hexagon.
 */
public class HexagonTransition extends Transition {

    private static final Path SHAPE = regular(6, 1.155f, 0, 0);

    public HexagonTransition() {
        super(5);
    }

    @Override
    protected Path getShape() {
        return SHAPE;
    }
}
