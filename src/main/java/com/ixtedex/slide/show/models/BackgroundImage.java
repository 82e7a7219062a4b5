package com.ixtedex.slide.show.models;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The background drawn behind a photo on its slide: a solid colour (0), the photo through a
 * filter (1) or the blurred photo (2). Each method returns a new bitmap of the photo's size.
 */
public class BackgroundImage
{
    public int myType;
    public int color;
    public GPUImageFilter filter;

    public BackgroundImage(int myType)
    {
        this.myType = myType;
    }

    public BackgroundImage copy()
    {
        BackgroundImage b = new BackgroundImage(myType);
        b.color = color;
        b.filter = filter;
        return b;
    }

    public Bitmap getBitmapByColor(Bitmap photo, int color)
    {
        Bitmap b = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    public Bitmap getBitmapWithFilter(Bitmap photo, GPUImageFilter filter, Context context)
    {
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setFilter(filter);
        return gpuImage.getBitmapWithFilterApplied(photo);
    }

    /**
     * Box blur, three passes each way (close to a gaussian), edges clamped.
     */
    public static Bitmap blurImage(Context context, Bitmap photo, int radius)
    {
        int w = photo.getWidth();
        int h = photo.getHeight();
        int[] px = new int[w * h];
        int[] tmp = new int[w * h];
        photo.getPixels(px, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++)
        {
            boxBlur(px, tmp, w, h, radius, true);
            boxBlur(tmp, px, w, h, radius, false);
        }
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.setPixels(px, 0, w, 0, 0, w, h);
        return b;
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal)
    {
        int len = horizontal ? w : h;
        int lines = horizontal ? h : w;
        int step = horizontal ? 1 : w;
        int lineStep = horizontal ? w : 1;
        int div = 2 * r + 1;
        for (int l = 0; l < lines; l++)
        {
            int base = l * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++)
            {
                int c = in[base + Math.min(Math.max(i, 0), len - 1) * step];
                a += c >>> 24;
                red += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
            }
            for (int i = 0; i < len; i++)
            {
                out[base + i * step] = (a / div) << 24 | (red / div) << 16 | (g / div) << 8 | (b / div);
                int add = in[base + Math.min(i + r + 1, len - 1) * step];
                int rem = in[base + Math.max(i - r, 0) * step];
                a += (add >>> 24) - (rem >>> 24);
                red += ((add >> 16) & 0xFF) - ((rem >> 16) & 0xFF);
                g += ((add >> 8) & 0xFF) - ((rem >> 8) & 0xFF);
                b += (add & 0xFF) - (rem & 0xFF);
            }
        }
    }
}
