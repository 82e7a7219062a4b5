package com.ixtedex.slide.show.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;

import com.ixtedex.slide.show.dialogs.CropImageDialog;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * A slide: the decoded photo, its optional filter and background, and the square slide made of
 * them.
 */
public class ImagePreview extends SlideshowElement {

    public static final int SIZE = 1024;

    public Uri uri;
    public Bitmap nativeBitmap;
    public Bitmap bitmap;
    public float duration;
    public GPUImage gpuImage;
    /**
     * null means a blurred copy of the photo.
     */
    public BackgroundImage mBackgroundImage;
    /**
     * 1 fits the photo inside the slide.
     */
    public float scale = 1f;

    public Bitmap getBitmapWithFilterApplied() {
        if (gpuImage != null && nativeBitmap != null) {
            return gpuImage.getBitmapWithFilterApplied(nativeBitmap);
        }
        return nativeBitmap;
    }

    /**
     * Builds the SIZE x SIZE slide: the background (as CropImageDialog shows it) scaled to cover
     * it, then the photo fitted inside, times scale, and centred. Stores it in bitmap and returns
     * it.
     */
    public Bitmap generateSquareBitmap(Bitmap photo, Context context) {
        Bitmap background = CropImageDialog.getBackgroundImage(photo, context, mBackgroundImage);
        Bitmap square = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(square);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        if (background != null) {
            float cover = Math.max(SIZE / (float) background.getWidth(), SIZE / (float) background.getHeight());
            canvas.drawBitmap(background, null, centred(background, cover), paint);
        }
        float fit = Math.min(SIZE / (float) photo.getWidth(), SIZE / (float) photo.getHeight()) * scale;
        canvas.drawBitmap(photo, null, centred(photo, fit), paint);
        bitmap = square;
        return square;
    }

    private static RectF centred(Bitmap b, float factor) {
        float w = b.getWidth() * factor;
        float h = b.getHeight() * factor;
        return new RectF((SIZE - w) / 2f, (SIZE - h) / 2f, (SIZE + w) / 2f, (SIZE + h) / 2f);
    }

    @Override
    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (nativeBitmap != null && !nativeBitmap.isRecycled()) {
            nativeBitmap.recycle();
        }
        bitmap = null;
        nativeBitmap = null;
    }
}
