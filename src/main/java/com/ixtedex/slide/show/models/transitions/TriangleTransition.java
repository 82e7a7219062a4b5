/*
 * Hands back one triangle path, built once at class load by regular with three sides, and the same
 * object from every getShape call.
 */
package com.ixtedex.slide.show.models.transitions;

import android.graphics.Path;

import com.ixtedex.slide.show.models.Transition;

/**
 * The next slide shows through a growing triangle.
 */
public class TriangleTransition extends Transition {

    private static final Path SHAPE = regular(3, 2.01f, 0, -90);

    public TriangleTransition() {
        super(13);
    }

    @Override
    protected Path getShape() {
        return SHAPE;
    }
}
