/*
 * Makes an image view square by measuring it normally and then shrinking both sides to the smaller
 * measured side, so the square never exceeds either bound.
 */
package com.ixtedex.slide.show.customComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A square ImageView whose side is the smaller of its measured width and height.
 */
public class SquareImageViewMinValue extends ImageView {

    public SquareImageViewMinValue(Context context) {
        super(context);
    }

    public SquareImageViewMinValue(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageViewMinValue(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A measured size of 400 wide and 250 tall gives a side of 250, and the view becomes 250
        // by 250.
        int side = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(side, side);
    }
}
