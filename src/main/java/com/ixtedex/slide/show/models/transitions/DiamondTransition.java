/*
 * Hands back one diamond path, built once at class load and shared by all instances, from
 * getShape.
 */
package com.ixtedex.slide.show.models.transitions;

import android.graphics.Path;

import com.ixtedex.slide.show.models.Transition;

/**
 * The next slide shows through a growing diamond.
 */
public class DiamondTransition extends Transition {

    /**
     * Vertices lie 1.415 from the origin on the axes, so each edge sits about 1.0 from the centre,
     * close to the circle's 1.01 radius.
     */
    private static final Path SHAPE = polygon(0, -1.415f, 1.415f, 0, 0, 1.415f, -1.415f, 0);

    public DiamondTransition() {
        super(1);
    }

    @Override
    protected Path getShape() {
        return SHAPE;
    }
}
