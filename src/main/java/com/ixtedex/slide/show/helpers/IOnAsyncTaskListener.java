/*
 * Three callbacks around one background task: its start, the work itself, and its finish.
 */
package com.ixtedex.slide.show.helpers;

public interface IOnAsyncTaskListener {
    void onStart();

    void inProgress();

    void onFinish();
}
