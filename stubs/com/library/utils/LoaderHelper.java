// Stands in for the outside ad library (not available here): a plain stand-in that shows no ads.
package com.library.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.start.application.basemodule.utils.LoaderBase;

/**
 * Stand-in for the outside ad library's splash loader (see LoaderBase).
 */
public class LoaderHelper extends LoaderBase {

    public LoaderHelper(Activity activity, ViewGroup container, Bitmap bitmap, long duration, ProgressType type, IPublicLoaderListener listener) {
        super(activity, container, bitmap, duration, type, listener);
    }
}
