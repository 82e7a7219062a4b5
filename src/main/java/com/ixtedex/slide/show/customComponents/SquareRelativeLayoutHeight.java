/*
 * Makes a relative layout square by measuring it and its children with the height rule used for
 * both directions.
 */
package com.ixtedex.slide.show.customComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout as wide as it is tall.
 */
public class SquareRelativeLayoutHeight extends RelativeLayout {

    public SquareRelativeLayoutHeight(Context context) {
        super(context);
    }

    public SquareRelativeLayoutHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayoutHeight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is passed as the width spec as well, so with an exact height of 480
        // pixels the width is also measured as exactly 480.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
