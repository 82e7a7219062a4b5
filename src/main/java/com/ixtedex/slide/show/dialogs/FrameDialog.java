package com.ixtedex.slide.show.dialogs;

import android.app.Activity;

import com.ixtedex.slide.show.adapters.FramesAdapter;

/**
 * A grid of "no frame" and the frames; a tap goes to the activity's onFrameClick, which closes
 * the dialog.
 */
public class FrameDialog extends DecorDialog {

    public FrameDialog(Activity activity) {
        super(activity, new FramesAdapter(activity, (FramesAdapter.IOnFramesClickListener) activity));
    }
}
