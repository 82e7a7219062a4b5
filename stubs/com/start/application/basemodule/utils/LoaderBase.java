// Stands in for the outside ad library (not available here): a plain stand-in that shows no ads.
package com.start.application.basemodule.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Stand-in for the outside splash loader: shows its bitmap over the screen, then removes it and
 * calls its listener. It waits for no ad.
 */
public class LoaderBase {

    public enum ProgressType {MIX}

    public interface IPublicLoaderListener {
        void onLoaderFinished();
    }

    /**
     * How long the splash stays, at most the given time.
     */
    private static final long SHOW_MILLIS = 1500;
    private final Activity activity;
    private final ViewGroup container;
    private final Bitmap bitmap;
    private final long duration;
    private final IPublicLoaderListener listener;

    public LoaderBase(Activity activity, ViewGroup container, Bitmap bitmap, long duration, ProgressType type, IPublicLoaderListener listener) {
        this.activity = activity;
        this.container = container;
        this.bitmap = bitmap;
        this.duration = Math.min(duration, SHOW_MILLIS);
        this.listener = listener;
    }

    public void showLoader() {
        final ImageView splash = new ImageView(activity);
        splash.setImageBitmap(bitmap);
        splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
        splash.setClickable(true);
        container.addView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeView(splash);
                listener.onLoaderFinished();
            }
        }, duration);
    }
}
