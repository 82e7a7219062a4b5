/*
 * Settings dialog for slideshow timing, plus links to rate, share, feedback, more apps and the
 * privacy policy. setSeekBars counts the images and transitions in the shared Slideshow and
 * derives minValue, the smallest total length in ms. It loads the current total into the duration
 * bar, as progress above minValue, and the transition length into the transition bar, in 100 ms
 * steps. Moving the duration bar updates the seconds label, the transition bar's maximum and the
 * share target icons. Done splits the chosen total back into per-image and per-transition
 * durations and writes them into Slideshow and into each Transition element.
 */
package com.ixtedex.slide.show.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.library.ads.AdsHelper;
import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.activity.NewGalleryActivity;
import com.ixtedex.slide.show.helpers.Constants;
import com.ixtedex.slide.show.helpers.share.ShareManager;
import com.ixtedex.slide.show.models.ImagePreview;
import com.ixtedex.slide.show.models.Slideshow;
import com.ixtedex.slide.show.models.SlideshowElement;
import com.ixtedex.slide.show.models.Transition;
import com.start.application.basemodule.ads.IAdsListener;

import org.jetbrains.annotations.NotNull;

import java.util.Random;

public class SettingsDialog extends Dialog implements View.OnClickListener {

    private Activity mActivity;


    private ImageView done;
    private ImageView instagram;
    private ImageView instagramSelect;
    private ImageView twitter;
    private ImageView twitterSelect;
    private ImageView viber;
    private ImageView viberSelect;
    private ImageView whatsapp;
    private ImageView whatsappSelect;
    private TextView secondsDuration;
    private SeekBar seekBarDuration;
    private TextView transitionDuration;
    private SeekBar seekBarTransition;
    private ImageView rateApp;
    private ImageView sendFeedback;
    private ImageView shareApp;
    private ImageView moreApps;
    private ImageView privacyPolicy;

    private void findViews() {
        done = findViewById(R.id.done);
        instagram = findViewById(R.id.instagram);
        instagramSelect = findViewById(R.id.instagramSelect);
        twitter = findViewById(R.id.twitter);
        twitterSelect = findViewById(R.id.twitterSelect);
        viber = findViewById(R.id.viber);
        viberSelect = findViewById(R.id.viberSelect);
        whatsapp = findViewById(R.id.whatsapp);
        whatsappSelect = findViewById(R.id.whatsappSelect);
        secondsDuration = findViewById(R.id.secondsDuration);
        seekBarDuration = findViewById(R.id.seekBarDuration);
        transitionDuration = findViewById(R.id.transitionDuration);
        seekBarTransition = findViewById(R.id.seekBarTransition);
        rateApp = findViewById(R.id.rateApp);
        sendFeedback = findViewById(R.id.sendFeedback);
        shareApp = findViewById(R.id.shareApp);
        moreApps = findViewById(R.id.moreApps);
        privacyPolicy = findViewById(R.id.privacyPolicy);
    }

    public SettingsDialog(Activity activity) {
        super(activity, R.style.Dialog);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_settings);
        findViews();
        // Uses the static typeface from NewGalleryActivity, so that field must already be set when
        // this dialog is created.
        secondsDuration.setTypeface(NewGalleryActivity.typeface);
        secondsDuration.setTextColor(ContextCompat.getColor(mActivity, R.color.applyPopupTextColor));
        transitionDuration.setTextColor(ContextCompat.getColor(mActivity, R.color.applyPopupTextColor));
        transitionDuration.setTypeface(NewGalleryActivity.typeface);
        // The bars are set up before any listeners are attached, because the restriction listeners
        // read minValue, which setSeekBars computes.
        setSeekBars();
        setClickListeners();
        // Picking a share target caps the duration bar, so that progress plus minValue, the
        // total, is within 180 s for Viber and WhatsApp, 60 s for Instagram and 30 s for Twitter.
        viber.setOnClickListener(on180SecondRestriction);
        whatsapp.setOnClickListener(on180SecondRestriction);
        instagram.setOnClickListener(on60SecondRestriction);
        twitter.setOnClickListener(on30SecondRestriction);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = mActivity.getString(R.string.privacyPolicyURL);
                if (url.length() > 0) {
                    try {
                        Intent iPP = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mActivity.startActivity(iPP);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Caps the total at 180 s. With minValue 5000.568 and progress 200000, the total 205000 is too
     * long, so progress becomes (int)(174999.432) = 174999. A negative target, when minValue alone
     * exceeds the cap, is clamped to 0 by the SeekBar.
     */
    private View.OnClickListener on180SecondRestriction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (seekBarDuration.getProgress() + minValue > 180000) {
                seekBarDuration.setProgress((int) (180000 - minValue));
            }
        }
    };

    /**
     * Same as the 180 s cap, with the limit set to 60 s.
     */
    private View.OnClickListener on60SecondRestriction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (seekBarDuration.getProgress() + minValue > 60000) {
                seekBarDuration.setProgress((int) (60000 - minValue));
            }
        }
    };

    /**
     * Same as the 180 s cap, with the limit set to 30 s.
     */
    private View.OnClickListener on30SecondRestriction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (seekBarDuration.getProgress() + minValue > 30000) {
                seekBarDuration.setProgress((int) (30000 - minValue));
            }
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstInit) {
            firstInit = false;
        }
    }

    /**
     * The lowest total length in ms: 1000 per image plus 0.142 per transition. The duration bar's
     * progress counts up from this value.
     */
    private float minValue;
    /**
     * Counted by setSeekBars. Any element that is not an ImagePreview counts as a transition.
     */
    private int imageCount;
    private int transitionCount;

    private boolean firstInit = true;
    /**
     * Time of the last accepted click in onClick, used to ignore repeated taps.
     */
    private long mLastClickTime = 0;

    /**
     * Must run after findViews. Calling setProgress here fires the listeners set just before it,
     * so the listener order matters for which label text and maximum end up shown.
     */
    private void setSeekBars() {
        imageCount = 0;
        transitionCount = 0;
        for (SlideshowElement slideshowElement : Slideshow.getInstance().elements) {
            if (slideshowElement instanceof ImagePreview) {
                imageCount++;
            } else {
                transitionCount++;
            }
        }
        // Placeholder text only; the setProgress call and the setText call below replace it.
        secondsDuration.setText("1");
        // With 5 images and 4 transitions: 5000 + 0.568 = 5000.568 ms.
        minValue = (imageCount * 1000) + (0.142f * transitionCount);
        // Progress + minValue tops out at 239000 ms. With minValue 5000 the max is 234000.
        seekBarDuration.setMax(60 * 1000 * 4 - 1000 - (int) minValue); //4 minuters i millisekunder
        seekBarDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int musicDuration = (int) (progress + minValue);
                // The transition max is at least 1. For example, 20000 ms gives a max of 2.
                seekBarTransition.setMax(Math.max(musicDuration / 7000, 1));
                secondsDuration.setText(String.valueOf((musicDuration / 1000)));
                // Each share target icon shows as selected while the total fits that target's
                // limit: 30 s, 60 s, or 180 s for both Viber and WhatsApp.
                if (musicDuration > 30000) {
                    twitterSelect.setImageResource(getContext().getResources().getIdentifier("unselected_share", "drawable", getContext().getPackageName()));
                }
                else  {
                    twitterSelect.setImageResource(getContext().getResources().getIdentifier("selected_share", "drawable", getContext().getPackageName()));
                }
                if (musicDuration > 60000) {
                    instagramSelect.setImageResource(getContext().getResources().getIdentifier("unselected_share", "drawable", getContext().getPackageName()));
                }
                else  {
                    instagramSelect.setImageResource(getContext().getResources().getIdentifier("selected_share", "drawable", getContext().getPackageName()));
                }
                if (musicDuration > 180000) {
                    viberSelect.setImageResource(getContext().getResources().getIdentifier("unselected_share", "drawable", getContext().getPackageName()));
                    whatsappSelect.setImageResource(getContext().getResources().getIdentifier("unselected_share", "drawable", getContext().getPackageName()));
                }
                else  {
                    viberSelect.setImageResource(getContext().getResources().getIdentifier("selected_share", "drawable", getContext().getPackageName()));
                    whatsappSelect.setImageResource(getContext().getResources().getIdentifier("selected_share", "drawable", getContext().getPackageName()));
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // The current total from the stored durations, in ms, cast to int.
        int progress = (int) (Slideshow.getInstance().getImageDuration() * imageCount + Slideshow.getInstance().getTransitionDuration() * transitionCount);
        // Rounds up to a whole second, so 12500 becomes 13000; an exact 13000 stays as it is.
        if (progress % 1000 != 0) {
            progress = (progress / 1000) * 1000 + 1000;
        }
        // A total below minValue gives a negative progress, which the SeekBar clamps to 0. This
        // call also fires onProgressChanged, which updates the label and the transition maximum.
        seekBarDuration.setProgress((int) (progress - minValue));
        // Shows the larger of the minimum and the rounded total. With minValue 5000 and a total of
        // 13000, this gives max(5, 13) = 13, the total that Done stores.
        secondsDuration.setText(String.valueOf(Math.max((int) (minValue / 1000), progress / 1000)));

        // Replaces the maximum that onProgressChanged just set. With a stored transition of 500 ms
        // and a total of 13000, this is max(5, 1) = 5.
        seekBarTransition.setMax(Math.max(Slideshow.getInstance().getTransitionDuration() / 100, progress / 7000));
        seekBarTransition.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each step is 100 ms, shown in seconds: progress 5 displays "0.5".
                transitionDuration.setText(String.valueOf(progress / 10f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Restores the stored transition length; for example, 500 ms becomes progress 5, and the
        // listener shows 0.5.
        seekBarTransition.setProgress(Slideshow.getInstance().getTransitionDuration() / 100);
    }

    /**
     * The share target icons and the privacy link have their own listeners, so they skip the click
     * throttle in onClick.
     */
    private void setClickListeners() {
        done.setOnClickListener(this);
        rateApp.setOnClickListener(this);
        sendFeedback.setOnClickListener(this);
        shareApp.setOnClickListener(this);
        moreApps.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Drops any click that comes less than 1000 ms after the last accepted one.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.sendFeedback:
                Constants.getInstance().showFeedbackMail(mActivity);
                break;
            case R.id.done:
                // Turns the bar back into a total in ms, about progress plus minValue, truncated
                // to an int.
                int progress = (int) (((seekBarDuration.getProgress() + minValue) / 1000f) * 1000);
                Slideshow.getInstance().setTransitionDuration(seekBarTransition.getProgress() * 100);
                // Subtracts the time taken by all transitions and spreads the rest over the
                // images. With a total of 13000, 4 transitions of 500 ms and 5 images, (13000 -
                // 2000) / 5 = 2200 ms per image.
                progress -= transitionCount * Slideshow.getInstance().getTransitionDuration();
                Slideshow.getInstance().setImageDuration(progress / (float) imageCount);
                // Copies the new transition length into every Transition element, so each one
                // matches the Slideshow value.
                for (SlideshowElement slideshowElement : Slideshow.getInstance().elements) {
                    if (slideshowElement instanceof Transition) {
                        ((Transition) slideshowElement).duration = Slideshow.getInstance().transitionDuration;
                    }
                }
                dismiss();
                break;
            case R.id.rateApp:
                // Tries the Play Store app first. If no activity can handle the market link, it
                // falls back to the web page, and a failure there is ignored.
                try {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mActivity.getPackageName())));
                } catch (ActivityNotFoundException e1) {
                    try {
                        Intent iRA = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + mActivity.getPackageName()));
                        mActivity.startActivity(iRA);
                    } catch (Exception e2) {
                    }
                }
                break;
            case R.id.shareApp:
                // Shares the app link together with the share text and tags joined by spaces.
                ShareManager.getInstance().initShareManagerForSharingText(mActivity, mActivity.getString(R.string.shareLink), mActivity.getString(R.string.shareText)+" "+mActivity.getString(R.string.shareTags), "");
                ShareManager.getInstance().shareViaSocialNetworks();
                break;
            case R.id.moreApps:
                Uri uri = Uri.parse("market://search?q=pub:" + mActivity.getString(R.string.moreApps));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // Opens the store search only when some activity can handle the link; otherwise
                // the tap does nothing.
                if (goToMarket.resolveActivity(mActivity.getPackageManager()) != null) {
                    mActivity.startActivity(goToMarket);
                }
                break;
        }
    }


    @Override
    public void dismiss() {
        // This class extends Dialog directly, so it repeats NativeDialog's percentage-based
        // interstitial draw on close.
        super.dismiss();
        if (getContext().getResources().getInteger(R.integer.closePopupInterstitialFrequency) > new Random().nextInt(100)) {
            AdsHelper.Companion.getInstance().showAd("click", new IAdsListener() {
                @Override
                public void interstitialLoaded(@NotNull String adsPriority) {

                }

                @Override
                public void interstitialError(@NotNull String adsPriority) {

                }

                @Override
                public void interstitialClosed(@NotNull String adsPriority) {

                }
            });
        }
    }


}
