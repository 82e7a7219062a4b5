package com.ixtedex.slide.show.models.transitions;

import android.graphics.Path;

import com.ixtedex.slide.show.models.Transition;

/**
 * The next slide shows through a growing five-pointed star.
 */
public class StarTransition extends Transition {

    private static final Path SHAPE = regular(5, 2.7f, 1f, -90);

    public StarTransition() {
        super(11);
    }

    @Override
    protected Path getShape() {
        return SHAPE;
    }
}
