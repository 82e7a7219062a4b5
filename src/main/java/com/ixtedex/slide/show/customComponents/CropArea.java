/*
 * Draws one bitmap centred in a square view at the scale held in lastScaleX, which pinch gestures
 * change. addImage must be called after myWidth and myHeight are set, because minScale, the scale
 * at which the photo fits, comes from them. lastScaleX is static, so every CropArea shares it and
 * it can be read without a reference to the view. Touches go only to the scale detector, so the
 * photo scales but never moves off centre.
 */
package com.ixtedex.slide.show.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * A square view that draws a photo centred over its background. A pinch scales the photo;
 * minScale is the scale at which it fits, lastScaleX the scale now shown.
 */
public class CropArea extends View
{
    /**
     * Set by the caller, not taken from the measured size. addImage reads them to fit the photo.
     */
    public int myWidth, myHeight;
    public float minScale = 1;
    public static float lastScaleX = 1;
    private Bitmap bitmap;
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private ScaleGestureDetector detector;

    public CropArea(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d)
            {
                // Clamps the scale to between 0.2 and 5 times the fit scale. With minScale 0.5 the
                // range is 0.1..2.5, and a factor of 1.1 on 1.0 gives 1.1.
                lastScaleX = Math.max(minScale * 0.2f, Math.min(minScale * 5, lastScaleX * d.getScaleFactor()));
                invalidate();
                return true;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the view square, with the side of the smaller measured dimension.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    /**
     * scale is relative to the fitting scale (1 = fit).
     */
    public void addImage(Bitmap bitmap, int type, float scale)
    {
        this.bitmap = bitmap;
        // The smaller ratio makes the whole photo fit. With 1000x1000 and a 2000x1000 photo,
        // minScale is min(0.5, 1.0) = 0.5, so scale 1 shows it at 0.5.
        minScale = Math.min(myWidth / (float) bitmap.getWidth(), myHeight / (float) bitmap.getHeight());
        lastScaleX = minScale * scale;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        detector.onTouchEvent(event);
        // Consumes every touch, so that the following events of a pinch still reach the detector.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (bitmap == null)
            return;
        float w = bitmap.getWidth() * lastScaleX;
        float h = bitmap.getHeight() * lastScaleX;
        // A photo larger than the view gets a negative left or top, and its edges are cut off.
        float left = (getWidth() - w) / 2;
        float top = (getHeight() - h) / 2;
        canvas.drawBitmap(bitmap, null, new RectF(left, top, left + w, top + h), paint);
    }
}
