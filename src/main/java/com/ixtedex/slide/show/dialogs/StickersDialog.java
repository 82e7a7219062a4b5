package com.ixtedex.slide.show.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.adapters.StickersAdapter;

/**
 * A grid of the stickers; a tap goes to the activity's onStickerClick, which closes the dialog.
 */
public class StickersDialog extends Dialog {

    private final Activity activity;

    public StickersDialog(Activity activity) {
        super(activity, R.style.Dialog);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_decor);
        RecyclerView list = findViewById(R.id.decorList);
        list.setLayoutManager(new GridLayoutManager(getContext(), 3));
        list.setAdapter(new StickersAdapter(getContext(), (StickersAdapter.IOnStickerClickListener) activity));
    }
}
