package com.ixtedex.slide.show.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.adapters.FramesAdapter;

/**
 * A grid of "no frame" and the frames; a tap goes to the activity's onFrameClick, which closes
 * the dialog.
 */
public class FrameDialog extends Dialog {

    private final Activity activity;

    public FrameDialog(Activity activity) {
        super(activity, R.style.Dialog);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_decor);
        RecyclerView list = findViewById(R.id.decorList);
        list.setLayoutManager(new GridLayoutManager(getContext(), 3));
        list.setAdapter(new FramesAdapter(getContext(), (FramesAdapter.IOnFramesClickListener) activity));
    }
}
