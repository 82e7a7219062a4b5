package com.ixtedex.slide.show.models.transitions;

import android.graphics.RectF;

import com.ixtedex.slide.show.models.Transition;

/**
 * The next slide opens like a page from the top edge down.
 */
public class BookOpenTopToBottomTransition extends Transition {

    public BookOpenTopToBottomTransition() {
        super(19);
    }

    @Override
    protected RectF[] getPieces(float p) {
        return new RectF[]{FULL, new RectF(0, 0, 1, p)};
    }
}
