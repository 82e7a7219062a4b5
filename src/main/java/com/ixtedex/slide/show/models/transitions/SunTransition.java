package com.ixtedex.slide.show.models.transitions;

import android.graphics.Path;

import com.ixtedex.slide.show.models.Transition;

/**
 * The next slide shows through a growing sun: a disc with twelve rays.
 */
public class SunTransition extends Transition {

    private static final Path SHAPE = regular(12, 1.5f, 1.02f, 0);

    public SunTransition() {
        super(12);
    }

    @Override
    protected Path getShape() {
        return SHAPE;
    }
}
