package com.ixtedex.slide.show.models.transitions;

import android.graphics.Path;

import com.ixtedex.slide.show.models.Transition;

/**
 * The next slide shows through a growing heart.
 */
public class HeartTransition extends Transition {

    private static final Path SHAPE = heart();

    public HeartTransition() {
        super(4);
    }

    /**
     * The curve x = 16 sin^3 t, y = -(13 cos t - 5 cos 2t - 2 cos 3t - cos 4t), centred on the
     * point 8 units from its nearest edge and scaled by 1/8.
     */
    private static Path heart() {
        float[] xy = new float[128];
        for (int i = 0; i < 64; i++) {
            double t = 2 * Math.PI * i / 64;
            xy[i * 2] = (float) (16 * Math.pow(Math.sin(t), 3)) / 8f;
            xy[i * 2 + 1] = (float) (-(13 * Math.cos(t) - 5 * Math.cos(2 * t) - 2 * Math.cos(3 * t) - Math.cos(4 * t)) - 3) / 8f;
        }
        return polygon(xy);
    }

    @Override
    protected Path getShape() {
        return SHAPE;
    }
}
