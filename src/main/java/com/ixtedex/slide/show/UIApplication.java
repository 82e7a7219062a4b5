/*
 * Records the display's width, height and density in static fields when the process starts, and
 * keeps the Application in a static field so the static helpers can reach resources. drawWatermark
 * stamps a drawable into the lower right of a canvas, but only while the R.bool.hasWatermark flag
 * is true. The other helpers report network connectivity and the app's label. WIDTH, HEIGHT and
 * scale stay zero until onCreate has run.
 */
package com.ixtedex.slide.show;

import android.app.Application;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import com.ixtedex.slide.show.helpers.ResourcesHelper;

/**
 * Application start: records the screen size and density that the screens lay out with.
 */
public class UIApplication extends Application {

    public static int WIDTH;
    public static int HEIGHT;
    public static float scale;
    /**
     * Most photos one slideshow takes, the limit of the gallery screens.
     */
    public static int maxNumOfImages = 30;
    /**
     * Set in onCreate and read by drawWatermark, which draws nothing while this is still null.
     */
    private static UIApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so the static helpers can use resources from here on.
        instance = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WIDTH = metrics.widthPixels;
        HEIGHT = metrics.heightPixels;
        // Density in pixels per dp, used to turn dp sizes into pixels.
        scale = metrics.density;
    }

    /**
     * Draws the watermark in the bottom right corner of the 1024x1024 overlay canvas, when the
     * build has one.
     */
    public static void drawWatermark(Canvas canvas) {
        if (instance == null || !instance.getResources().getBoolean(R.bool.hasWatermark))
            return;
        Drawable watermark = ContextCompat.getDrawable(instance, ResourcesHelper.getRes("watermark", instance));
        if (watermark == null)
            return;
        // The watermark takes a quarter of the canvas width and keeps its aspect ratio. On a 1024
        // canvas with a 200x100 drawable, it is 256 wide, 128 high and 16 from the edges, with
        // bounds 752..1008 by 880..1008. A drawable with no intrinsic width is drawn square.
        int width = canvas.getWidth() / 4;
        int height = watermark.getIntrinsicWidth() > 0 ? width * watermark.getIntrinsicHeight() / watermark.getIntrinsicWidth() : width;
        int margin = canvas.getWidth() / 64;
        watermark.setBounds(canvas.getWidth() - width - margin, canvas.getHeight() - height - margin,
                canvas.getWidth() - margin, canvas.getHeight() - margin);
        watermark.draw(canvas);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null)
            return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as offline.
        return info != null && info.isConnected();
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
