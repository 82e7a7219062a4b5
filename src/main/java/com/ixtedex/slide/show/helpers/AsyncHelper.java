package com.ixtedex.slide.show.helpers;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task at once: onStart on the calling (main) thread, inProgress on a background thread,
 * then onFinish on the main thread.
 */
public class AsyncHelper {

    public AsyncHelper(final IOnAsyncTaskListener listener) {
        listener.onStart();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.inProgress();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish();
                    }
                });
            }
        }).start();
    }
}
