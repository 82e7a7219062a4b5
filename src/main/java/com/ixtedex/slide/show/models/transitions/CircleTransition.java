/*
 * Builds one circle path of radius 1.01 around the origin when the class loads, keeps it in a
 * static field, and hands that same path object back from every getShape call.
 */
package com.ixtedex.slide.show.models.transitions;

import android.graphics.Path;

import com.ixtedex.slide.show.models.Transition;

/**
 * The next slide shows through a growing circle.
 */
public class CircleTransition extends Transition {

    private static final Path SHAPE = circle();

    public CircleTransition() {
        super(0);
    }

    private static Path circle() {
        Path path = new Path();
        path.addCircle(0, 0, 1.01f, Path.Direction.CW);
        return path;
    }

    @Override
    protected Path getShape() {
        return SHAPE;
    }
}
