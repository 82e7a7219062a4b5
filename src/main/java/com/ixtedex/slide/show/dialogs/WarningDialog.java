/*
 * Shows a three-button question whose text depends on the edit type and records the tapped answer
 * in choice before dismissing, so choice should be read after the dialog is gone.
 */
package com.ixtedex.slide.show.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtedex.slide.show.R;

/**
 * Asks whether an edit goes to every photo or only to this one. After dismiss choice is 1 (all
 * photos), 2 (this photo) or 0 (cancelled).
 */
public class WarningDialog extends Dialog
{
    /**
     * The type values pick the message: CROP shows the crop warning, and any other value, FILTER
     * included, shows the filter warning.
     */
    public static final int FILTER = 0;
    public static final int CROP = 1;

    /**
     * Starts at 0, so a dialog dismissed by any means other than the first two buttons also reads
     * as cancelled.
     */
    public int choice = 0;
    private int type;

    public WarningDialog(Context context, int type)
    {
        super(context, R.style.Dialog);
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_warning);
        ((TextView) findViewById(R.id.warningText)).setText(type == CROP ? R.string.warning_crop : R.string.warning_filter);
        findViewById(R.id.allPhotos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                choice = 1;
                dismiss();
            }
        });
        findViewById(R.id.thisPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                choice = 2;
                dismiss();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                choice = 0;
                dismiss();
            }
        });
    }
}
