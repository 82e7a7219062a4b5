/*
 * Holds state several screens share in one instance, created on the first getInstance call, along
 * with a helper that opens a feedback mail.
 */
package com.ixtedex.slide.show.helpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.example.petarljubic.keyboardcontroller.KeyboardController;
import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.UIApplication;
import com.ixtedex.slide.show.activity.EditorActivity;
import com.ixtedex.slide.show.models.music.CroppedMusic;
import com.ixtedex.slide.show.models.music.Music;

import java.util.ArrayList;

/**
 * State shared between the screens.
 */
public class Constants {

    private static Constants instance;
    public boolean backFromFinish = false;
    public EditorActivity mEditorActivity;
    public Music currentMusic;
    public KeyboardController.TextOptions mTextOptions;
    public Bitmap currentTextBitmap;
    public ArrayList<CroppedMusic> croppedMusics = new ArrayList<>();

    public static Constants getInstance() {
        if (instance == null)
            instance = new Constants();
        return instance;
    }

    /**
     * Opens the mail app with a message to the feedback address.
     */
    public void showFeedbackMail(Activity activity) {
        // ACTION_SENDTO with a mailto address limits the handlers to mail apps; the app's name
        // becomes the subject.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.feedbackMail)));
        intent.putExtra(Intent.EXTRA_SUBJECT, UIApplication.getApplicationName(activity));
        // The chooser is given no title.
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
