/*
 * A confirmation dialog that shows a bitmap preview with Delete and Cancel buttons. Delete sets
 * the public isDeleted flag to true and Cancel sets it to false, and both dismiss the dialog, so
 * the answer is read from isDeleted once the dialog has closed. Every dismissal may also show an
 * interstitial ad.
 */
package com.ixtedex.slide.show.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Guideline;

import com.library.ads.AdsHelper;
import com.ixtedex.slide.show.R;
import com.start.application.basemodule.ads.IAdsListener;

import java.util.Random;

public class DeleteDialog extends Dialog
{
    private Guideline guideline;
    private Guideline guideline6;
    private Guideline guideline9;
    private Guideline guideline10;
    private ImageView background;
    private ImageView deleteTextView;
    private ImageView cancel;

    private void findViews()
    {
        guideline = findViewById(R.id.guideline);
        guideline6 = findViewById(R.id.guideline6);
        guideline9 = findViewById(R.id.guideline9);
        guideline10 = findViewById(R.id.guideline10);
        background = findViewById(R.id.bg);
        deleteTextView = findViewById(R.id.deleteTextView);
        cancel = findViewById(R.id.cancel);
        delete = findViewById(R.id.delete);
        preview = findViewById(R.id.preview);
    }
    /**
     * Starts false, so a dialog closed without pressing either button reports that nothing was
     * deleted.
     */
    public boolean isDeleted = false;

    public DeleteDialog(Context context, Bitmap bitmapToShow)
    {
        super(context, R.style.Dialog);
        // The bitmap is only stored here and is put into the preview view in onCreate, once the
        // views exist.
        this.bitmapToShow=bitmapToShow;
    }
    private ImageView delete;
    private ImageView preview;
    Bitmap bitmapToShow;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete);
        findViews();


        preview.setImageBitmap(bitmapToShow);


        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                isDeleted = true;
                dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                isDeleted = false;
                dismiss();
            }
        });

    }

    /**
     * Shows an ad with a chance set by closePopupInterstitialFrequency out of 100; a value of 0
     * never shows it and 100 or more always does.
     */
    @Override
    public void dismiss()
    {
        super.dismiss();
        if((getContext().getResources().getInteger(R.integer.closePopupInterstitialFrequency)>new Random().nextInt(100))) {
            AdsHelper.Companion.getInstance().showAd("click", new IAdsListener() {
                @Override
                public void interstitialLoaded(String s) {

                }

                @Override
                public void interstitialError(String s) {

                }

                @Override
                public void interstitialClosed(String s) {

                }
            });
        }
    }
}
