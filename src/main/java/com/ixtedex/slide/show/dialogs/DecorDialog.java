package com.ixtedex.slide.show.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.show.R;

/**
 * A grid of decorations; a tap goes to the activity through the adapter's listener, and the
 * activity closes the dialog.
 */
public class DecorDialog extends Dialog {

    private final RecyclerView.Adapter<?> adapter;

    DecorDialog(Activity activity, RecyclerView.Adapter<?> adapter) {
        super(activity, R.style.Dialog);
        this.adapter = adapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_decor);
        RecyclerView list = findViewById(R.id.decorList);
        list.setLayoutManager(new GridLayoutManager(getContext(), 3));
        list.setAdapter(adapter);
    }
}
