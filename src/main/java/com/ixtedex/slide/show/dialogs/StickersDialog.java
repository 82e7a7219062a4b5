package com.ixtedex.slide.show.dialogs;

import android.app.Activity;

import com.ixtedex.slide.show.adapters.StickersAdapter;

/**
 * A grid of the stickers; a tap goes to the activity's onStickerClick, which closes the dialog.
 */
public class StickersDialog extends DecorDialog {

    public StickersDialog(Activity activity) {
        super(activity, new StickersAdapter(activity, (StickersAdapter.IOnStickerClickListener) activity));
    }
}
