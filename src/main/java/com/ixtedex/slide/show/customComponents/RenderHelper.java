/*
 * Drives a progress panel: each progress update makes the panel visible and moves its bar, and
 * finishing hides the panel with GONE so it stops taking layout space.
 */
package com.ixtedex.slide.show.customComponents;

import android.view.View;
import android.widget.ProgressBar;

import com.ixtedex.slide.show.R;

/**
 * Shows the render progress in the editor's renderHelper view.
 */
public class RenderHelper {

    private final View view;
    private final ProgressBar progressBar;

    public RenderHelper(View view) {
        this.view = view;
        // The bar is looked up inside the given view, so that view must contain R.id.progress.
        progressBar = view.findViewById(R.id.progress);
    }

    public void updateProgress(int progress) {
        view.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
    }

    public void updateFinished() {
        view.setVisibility(View.GONE);
    }
}
