package com.ixtedex.slide.show.models.transitions;

import com.ixtedex.slide.show.models.Transition;

/**
 * The next slide fades in over the previous one.
 */
public class FadeInTransition extends Transition {

    public FadeInTransition() {
        super(3);
    }

    @Override
    protected int getAlpha(float p) {
        return Math.round(255 * p);
    }
}
