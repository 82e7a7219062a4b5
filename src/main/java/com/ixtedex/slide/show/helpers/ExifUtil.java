/*
 * Reads the EXIF orientation from the image behind a uri and redraws the bitmap upright by the
 * matching rotation and mirroring. When the orientation needs no change or can't be read, the
 * input bitmap comes back unchanged.
 */
package com.ixtedex.slide.show.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.InputStream;

public class ExifUtil {

    /**
     * Returns the bitmap turned upright by the EXIF orientation of the image at uri. Without an
     * orientation (or when it can't be read) the same bitmap comes back; null stays null.
     */
    public static Bitmap rotateBitmap(Context context, Uri uri, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int orientation;
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } finally {
                // The stream is closed even when reading the EXIF data fails.
                in.close();
            }
        } catch (Exception e) {
            // Any failure to open or read the uri leaves the bitmap as it was.
            return bitmap;
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            // Transpose is a 90° turn followed by a horizontal mirror.
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                // Transverse is a −90° turn followed by a horizontal mirror.
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            // Normal, undefined and unknown values return the same bitmap with nothing redrawn.
            default:
                return bitmap;
        }
        // The filter flag smooths the pixels when the matrix transforms them.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            // The input bitmap is recycled once a new one exists, so the caller must use only the
            // returned bitmap afterwards.
            bitmap.recycle();
        }
        return rotated;
    }
}
