/*
 * Hands back one square path with corners at plus and minus 1 around the origin, built once at
 * class load, from every getShape call.
 */
package com.ixtedex.slide.show.models.transitions;

import android.graphics.Path;

import com.ixtedex.slide.show.models.Transition;

/**
 * The next slide shows through a growing square.
 */
public class SquareTransition extends Transition {

    private static final Path SHAPE = polygon(-1, -1, 1, -1, 1, 1, -1, 1);

    public SquareTransition() {
        super(10);
    }

    @Override
    protected Path getShape() {
        return SHAPE;
    }
}
