/*
 * Decodes an image from a uri at a reduced size, reading only its bounds first and then decoding
 * again with a power-of-two sample size chosen from those bounds.
 */
package com.ixtedex.slide.show.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

public class ImageHelper {

    /**
     * Decodes a content:// or file:// image, halving its size while it stays at least reqWidth x
     * reqHeight. Returns null when the uri can't be opened or decoded.
     */
    public static Bitmap decodeSampledBitmapFromUri(Context context, Uri uri, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds only: the first pass fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            // Zero or negative bounds mean the stream isn't a decodable image.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sampleSize = 1;
            // A 4000 by 3000 image with a 1000 by 1000 request goes to 2 (2000 by 1500) and stops
            // there, since a sample of 4 would make the height 750, below 1000.
            while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
            // Fresh options so the second pass decodes pixels instead of bounds.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            in = context.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
