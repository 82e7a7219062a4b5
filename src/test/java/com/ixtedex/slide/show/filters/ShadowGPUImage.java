/*
 * Replaces GPUImage for the filter tests: construction does nothing, setFilter remembers the
 * filter, and the next getBitmapWithFilterApplied uses it.
 */
package com.ixtedex.slide.show.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/** The host's GPU: a filtered bitmap is a copy multiplied by the filter's own colour. */
@Implements(GPUImage.class)
public class ShadowGPUImage {
    private GPUImageFilter filter;

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setFilter(GPUImageFilter f) {
        filter = f;
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap b) {
        // Works on a mutable ARGB copy, so the caller's bitmap is left as it was.
        Bitmap out = b.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(out).drawColor(tint(filter), PorterDuff.Mode.MULTIPLY);
        return out;
    }

    static int tint(GPUImageFilter f) {
        // Full alpha plus the low 24 bits of the filter's identity hash, so each filter instance
        // gets its own colour during a run and tests can tell which one was applied.
        return 0xFF000000 | System.identityHashCode(f) & 0xFFFFFF;
    }
}
