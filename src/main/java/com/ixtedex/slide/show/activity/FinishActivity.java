/*
 * Shows the finished slideshow and lets the user replay it with music, copy it into the device's
 * video collection, share it to a chosen app, or start a new one. Share and gallery taps go
 * through onClick, which checks per-app length limits and calls saveVideo. saveVideo copies the
 * saved file into MediaStore through addToGallery while uriToVideo is still null, then either
 * shares that URI through shareViaNetwork or reports whether it was saved. The play button drives
 * the shared Slideshow and MusicController singletons and moves itself between its rest spot, kept
 * in startX and startY, and the top of the preview. Because onResume registers this activity as
 * the slideshow listener, onPreviewStopped can reset the button when playback stops.
 */
package com.ixtedex.slide.show.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.library.ads.AdsHelper;
import com.ixtedex.slide.show.MasterAppCombatActivity;
import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.UIApplication;
import com.ixtedex.slide.show.customComponents.SquareImageView;
import com.ixtedex.slide.show.helpers.Constants;
import com.ixtedex.slide.show.helpers.MusicController;
import com.ixtedex.slide.show.helpers.share.ShareManager;
import com.ixtedex.slide.show.models.ImagePreview;
import com.ixtedex.slide.show.models.Slideshow;
import com.start.application.basemodule.ads.IAdsListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

public class FinishActivity extends MasterAppCombatActivity implements ShareManager.IShareTaskStatus,
        View.OnClickListener, Slideshow.ISlideshowListener {

    /**
     * Rest position of the play button, taken in onFirstInit and again each time playback starts;
     * onStopAnimationPlayButton animates the button back to it.
     */
    int startX, startY;
    @BindView(R.id.progressContainer)
    RelativeLayout progressContainer;
    @BindView(R.id.header)
    ImageView header;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.newVideo)
    ImageView newVideo;
    @BindView(R.id.imagePreview)
    SquareImageView imagePreview;
    @BindView(R.id.overAllImageView)
    SquareImageView overAllImageView;
    @BindView(R.id.playButtonContainer)
    RelativeLayout playButtonContainer;
    @BindView(R.id.playPauseButton)
    ImageView playPauseButton;
    @BindView(R.id.footer)
    ImageView footer;
    @BindView(R.id.scrollView)
    HorizontalScrollView scrollView;
    @BindView(R.id.instagram)
    ImageView instagram;
    @BindView(R.id.twitter)
    ImageView twitter;
    @BindView(R.id.facebook)
    ImageView facebook;
    @BindView(R.id.messenger)
    ImageView messenger;
    @BindView(R.id.gallery)
    ImageView gallery;
    @BindView(R.id.viber)
    ImageView viber;
    @BindView(R.id.whatsapp)
    ImageView whatsapp;
    @BindView(R.id.shareApp)
    ImageView shareApp;
    @BindView(R.id.nativeAdContainer)
    RelativeLayout nativeAdContainer;
    /**
     * MediaStore URI of the gallery copy of the video; null until addToGallery succeeds, and set
     * back to null when copying fails so that the next save tries again.
     */
    Uri uriToVideo = null;
    /**
     * Elapsed-realtime time in milliseconds of the last click onClick accepted; the starting value
     * of 0 lets the first click through.
     */
    private long mLastClickTime = 0;

    /**
     * Builds the launch intent; the path goes under the "path" extra, which addToGallery reads
     * back to find the file to copy.
     */
    public static Intent getIntent(Context context, String pathToSavedVideo) {
        Intent intent = new Intent(context, FinishActivity.class);
        intent.putExtra("path", pathToSavedVideo);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);
        // Binding must come first, because setting listeners and assigning bitmaps both use the
        // bound view fields.
        ButterKnife.bind(this);
        setOnClickListeners();
        initDrawable();
        overAllImageView.setImageBitmap(Slideshow.getInstance().overAllImage);
        // Shows the first element's bitmap as the still preview; if the list is empty or that
        // element is not an ImagePreview, the exception is dropped and the preview stays blank.
        try {
            imagePreview.setImageBitmap(((ImagePreview) Slideshow.getInstance().elements.get(0)).bitmap);
        } catch (Exception ignore) {
        }
        // The banner loads only when this resource string equals ON, ignoring case.
        if (getString(R.string.adMobBannerFinishActivity).equalsIgnoreCase("ON")) {
            AdsHelper.Companion.getInstance().loadBanner(findViewById(R.id.bannerView), null);
        }
    }

    public void initDrawable() {
        playPauseButton.setImageResource(getRes("play_btn"));
    }

    /**
     * Every button except back shares this activity's onClick, which tells them apart by view id.
     */
    private void setOnClickListeners() {
        playPauseButton.setOnClickListener(this);
        instagram.setOnClickListener(this);
        twitter.setOnClickListener(this);
        facebook.setOnClickListener(this);
        messenger.setOnClickListener(this);
        gallery.setOnClickListener(this);
        viber.setOnClickListener(this);
        whatsapp.setOnClickListener(this);
        shareApp.setOnClickListener(this);
        newVideo.setOnClickListener(this);
        // Back has its own listener, so it is not held back by the one-second guard in onClick.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(final View v) {
        // Drops clicks that come less than 1000 ms after the last accepted one; e.g. if a click
        // was accepted at 5000, one at 5800 is dropped and the stamp stays 5000, so one at 6000
        // passes.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        // Total length is the slide count times the per-slide duration, tested against the limits
        // below with a strict greater-than; e.g. 12 slides at 3000 give 36000, which is over
        // Twitter's 30000 but within Instagram's 60000, and exactly 30000 would still pass.
        final int duration = (int) (Slideshow.getInstance().elements.size() * Slideshow.getInstance().getImageDuration());
        switch (v.getId()) {
            case R.id.instagram:
                if (duration > 60000) {
                    Toast.makeText(FinishActivity.this, getString(R.string.instagram_video_too_long), Toast.LENGTH_SHORT).show();
                } else {
                    saveVideo(true, ShareManager.getInstance().packageNameInstagram);
                }
                break;

            case R.id.twitter:
                if (duration > 30000) {
                    Toast.makeText(FinishActivity.this, getString(R.string.twitter_video_too_long), Toast.LENGTH_SHORT).show();
                } else {
                    saveVideo(true, ShareManager.getInstance().packageNameTwitter);
                }
                break;

            case R.id.facebook:
                saveVideo(true, ShareManager.getInstance().packageNameFacebook);
                break;

            case R.id.messenger:
                saveVideo(true, ShareManager.getInstance().packageNameMessenger);
                break;

            // Saves without sharing; saveVideo then shows the saved or not-saved message.
            case R.id.gallery:
                saveVideo(false);
                break;

            case R.id.viber:
                if (duration > 180000) {
                    Toast.makeText(FinishActivity.this, getString(R.string.viber_video_too_long), Toast.LENGTH_SHORT).show();
                } else {
                    saveVideo(true, ShareManager.getInstance().packageNameViber);
                }
                break;

            case R.id.whatsapp:
                if (duration > 180000) {
                    Toast.makeText(FinishActivity.this, getString(R.string.whatsapp_video_too_long), Toast.LENGTH_SHORT).show();
                } else {
                    saveVideo(true, ShareManager.getInstance().packageNameWhatsApp);
                }
                break;

            case R.id.shareApp:
                saveVideo(true);
                break;

            // Toggles on the slideshow's own isPlaying flag. The music file is set before playSong
            // is called. The video plays from its first slide, whatever the editor selected.
            case R.id.playPauseButton: {
                if (!Slideshow.getInstance().isPlaying) {
                    Slideshow.getInstance().start(imagePreview, 0);
                    onStartAnimationPlayButton();
                    MusicController.getInstance().setMusicFile(Constants.getInstance().currentMusic);
                    MusicController.getInstance().playSong(this);
                } else {
                    Slideshow.getInstance().stop();
                    onStopAnimationPlayButton();
                    MusicController.getInstance().pauseMusic();
                }
                break;
            }

            // Clears both images and stops playback and music before dropping the editor reference
            // and clearing the slideshow, so nothing keeps playing once this screen closes.
            case R.id.newVideo: {
                imagePreview.setImageResource(0);
                overAllImageView.setImageResource(0);
                Slideshow.getInstance().stop();
                MusicController.getInstance().pauseMusic();
                // The editor screen is held in the shared Constants object; finishing it here
                // means closing this screen does not go back to the old editor.
                if (Constants.getInstance().mEditorActivity != null) {
                    Constants.getInstance().mEditorActivity.finish();
                }
                Constants.getInstance().mEditorActivity = null;
                Constants.getInstance().backFromFinish = true;
                Slideshow.getInstance().clearSlideshow();
                finish();
                break;
            }
        }
    }

    /**
     * Shares only when the device is online; otherwise it shows a toast and does nothing else.
     */
    private void shareViaNetwork(String... packageName) {
        if (UIApplication.isOnline(getApplicationContext())) {

            // Sets up the share with the current uriToVideo, a Play Store link built from this
            // app's package name, and the message and title strings.
            ShareManager.getInstance().initShareManagerForSharingVideoFromExternalStorage(
                    this,
                    uriToVideo,
                    "https://play.google.com/store/apps/details?id=" + getPackageName(),
                    getString(R.string.message),
                    getString(R.string.title));
            // The calls in saveVideo always pass an array here, an empty one for the shareApp
            // button, so they reach the second branch.
            if (packageName == null) {
                ShareManager.getInstance().shareViaSocialNetworks();
            } else {
                ShareManager.getInstance().shareViaSocialNetworks(packageName);
            }

        } else {
            Toast.makeText(FinishActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the file named by the "path" extra into a new MediaStore video row with a fixed
     * title, MP4 type and the file's size. It sets uriToVideo only after the row is finalised.
     */
    private void addToGallery() {
        if (getIntent() != null) {
            String pathToVideo = getIntent().getStringExtra("path");
            if (pathToVideo != null) {
                File file = new File(pathToVideo);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.TITLE, "video");
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.Video.Media.SIZE, file.length());

                Uri external = null;
                // From Android 10 (Q) the row is created as pending on the primary external
                // volume, which keeps it hidden while the bytes are written; older releases use
                // the "external" volume name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.Video.Media.IS_PENDING, 1);
                    external = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                } else {
                    external = MediaStore.Video.Media.getContentUri("external");
                }

                // A null result means no row was made; uriToVideo then keeps its null value and
                // nothing is copied.
                Uri insertedUri = getContentResolver().insert(external, values);
                if (insertedUri != null) {
                    try {
                        OutputStream os = getContentResolver().openOutputStream(insertedUri);
                        if (os != null) {
                            // Copies in 1024-byte chunks until read returns -1; the input is
                            // closed by try-with-resources and the output in finally, even when a
                            // write fails.
                            try (FileInputStream fis = new FileInputStream(file)) {
                                byte buf[] = new byte[1024];
                                int len = fis.read(buf);
                                while (len != -1) {
                                    os.write(buf, 0, len);
                                    len = fis.read(buf);
                                }
                            } finally {
                                os.close();
                            }
                        }
                        // On Q and later only the pending flag is cleared, which makes the video
                        // visible; on older releases the update writes the same title, type and
                        // size again.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            values.clear();
                            values.put(MediaStore.Video.Media.IS_PENDING, 0);
                        }
                        getContentResolver().update(insertedUri, values, null, null);
                        uriToVideo = insertedUri;
                    } catch (IOException e) {
                        // An IOException from opening, copying or closing lands here.
                        uriToVideo = null;
                        // The unfinished row is removed, so no pending entry is left behind.
                        getContentResolver().delete(insertedUri, null, null);
                    }
                }
            }
        }
    }

    /**
     * The gallery copy runs at most once per successful insert. It then either shares or reports
     * whether the video is saved.
     */
    private void saveVideo(boolean share, String... packageName) {
        if (uriToVideo == null)
            addToGallery();

        if (share) {
            // Shares whatever uriToVideo holds after the copy attempt.
            shareViaNetwork(packageName);

        } else {
            // nextInt(100) returns 0 to 99, so a frequency of 30 shows the ad on about 30 of every
            // 100 saves; 0 never shows it and 100 or more always does.
            if (getResources().getInteger(R.integer.shareInterstitialFrequency) > new Random().nextInt(100)) {
                AdsHelper.Companion.getInstance().showAd("click", new IAdsListener() {
                    @Override
                    public void interstitialLoaded(String src) {

                    }

                    @Override
                    public void interstitialError(String src) {

                    }

                    @Override
                    public void interstitialClosed(String src) {

                    }
                });
            }
            // The message depends only on uriToVideo, so it reports whether this save or an
            // earlier one produced a gallery entry.
            Toast.makeText(FinishActivity.this, getString(uriToVideo != null ? R.string.videoAlreadySaved : R.string.video_not_saved), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onFirstInit() {
        super.onFirstInit();
        // Takes the rest position at first init, when the button has been laid out.
        startX = (int) playPauseButton.getX();
        startY = (int) playPauseButton.getY();
    }

    public void onStartAnimationPlayButton() {
        // Reads the position again before moving, so the stop animation returns the button to
        // where it was when play was tapped.
        startX = (int) playPauseButton.getX();
        startY = (int) playPauseButton.getY();
        // Moves the button to the preview's left edge at Y 0 and shrinks it to 60%, running all
        // four animators together over 300 ms.
        ObjectAnimator playOnTopLeft = ObjectAnimator
                .ofFloat(playPauseButton, View.X, imagePreview.getX());
        ObjectAnimator playOnTopBottom = ObjectAnimator
                .ofFloat(playPauseButton, View.Y, 0);
        ObjectAnimator playScaleDown = ObjectAnimator
                .ofFloat(playPauseButton, View.SCALE_X, 0.6f);
        ObjectAnimator playScaleDown2 = ObjectAnimator
                .ofFloat(playPauseButton, View.SCALE_Y, 0.6f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(playOnTopLeft, playOnTopBottom, playScaleDown, playScaleDown2);
        set.setDuration(300);
        set.start();
        playPauseButton.setImageResource(getRes("pause_btn"));
    }

    public void onStopAnimationPlayButton() {
        // Reverses the start animation: back to the saved rest position at full scale, over the
        // same 300 ms.
        ObjectAnimator playOnTopLeft = ObjectAnimator
                .ofFloat(playPauseButton, View.X, startX);
        ObjectAnimator playOnTopBottom = ObjectAnimator
                .ofFloat(playPauseButton, View.Y, startY);
        ObjectAnimator playScaleDown = ObjectAnimator
                .ofFloat(playPauseButton, View.SCALE_X, 1);
        ObjectAnimator playScaleDown2 = ObjectAnimator
                .ofFloat(playPauseButton, View.SCALE_Y, 1);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(playOnTopLeft, playOnTopBottom, playScaleDown, playScaleDown2);
        set.setDuration(300);
        set.start();
        playPauseButton.setImageResource(getRes("play_btn"));
    }

    /**
     * Slide changes need no action on this screen.
     */
    @Override
    public void onSlideChanged(int slideNumber) {

    }

    @Override
    public void onPreviewStopped() {
        onStopAnimationPlayButton();
        MusicController.getInstance().pauseMusic();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        ShareManager.getInstance().onResume();
        // Registering again on every resume keeps this activity as the slideshow's listener
        // whenever it comes back to the foreground.
        Slideshow.getInstance().setListener(this);
        if (Constants.getInstance().mEditorActivity != null) {
            // Clears the editor's flag while this screen is in front.
            Constants.getInstance().mEditorActivity.shouldOpenFinishActivity = false;
        }

    }

    @Override
    public void onShareTaskFinished(boolean success, String message) {
        if (!success) {
            Toast.makeText(FinishActivity.this, message, Toast.LENGTH_SHORT).show();
        } else {
            if (getResources().getInteger(R.integer.shareInterstitialFrequency) > new Random().nextInt(100)) {
                AdsHelper.Companion.getInstance().showAd("click", new IAdsListener() {
                    @Override
                    public void interstitialLoaded(String src) {

                    }

                    @Override
                    public void interstitialError(String src) {

                    }

                    @Override
                    public void interstitialClosed(String src) {

                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Leaving the foreground stops the slideshow, pauses music and returns the play button to
     * rest, so the next tap on it plays again.
     */
    @Override
    public void onPause() {
        super.onPause();
        Slideshow.getInstance().stop();
        MusicController.getInstance().pauseMusic();
        onPreviewStopped();
    }

}
