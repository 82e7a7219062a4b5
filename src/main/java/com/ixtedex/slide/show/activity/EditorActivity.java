/*
 * Runs the slideshow editor: it turns the picked photo URIs into one shared list of photos with a
 * transition between each pair, plays a live preview of that list, and lets the user reorder,
 * delete, crop and filter photos, add stickers, text and a frame, choose music and change
 * transitions. Every edit goes through the Slideshow singleton's elements list, which the adapters
 * read too, and SlideshowAdapter.currentSelected is the shared index of the selected item. Heavy
 * work runs through AsyncHelper, whose onStart, inProgress and onFinish callbacks come in that
 * order and keep the progress overlay up while it runs. On Done, the frame and sticker layer are
 * flattened into one overlay and drawn onto copies of every photo, and then a render service
 * starts. The service's progress, done and error broadcasts reach the receiver, which opens
 * FinishActivity right away or on the next onResume.
 */
package com.ixtedex.slide.show.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.petarljubic.keyboardcontroller.KeyboardController;
import com.library.ads.AdsHelper;
import com.ixtedex.slide.show.MasterActivity;
import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.UIApplication;
import com.ixtedex.slide.show.adapters.FramesAdapter;
import com.ixtedex.slide.show.adapters.SlideshowAdapter;
import com.ixtedex.slide.show.adapters.StickersAdapter;
import com.ixtedex.slide.show.adapters.TransitionsAdapter;
import com.ixtedex.slide.show.customComponents.RenderHelper;
import com.ixtedex.slide.show.customComponents.SquareImageView;
import com.ixtedex.slide.show.customComponents.SquareImageViewMinValue;
import com.ixtedex.slide.show.customComponents.SquareRelativeLayout;
import com.ixtedex.slide.show.customComponents.SquareRelativeLayoutHeight;
import com.ixtedex.slide.show.customComponents.StickerTextArea;
import com.ixtedex.slide.show.customComponents.WrapContentLinearLayoutManager;
import com.ixtedex.slide.show.dialogs.CropDialog;
import com.ixtedex.slide.show.dialogs.CropImageDialog;
import com.ixtedex.slide.show.dialogs.DeleteDialog;
import com.ixtedex.slide.show.dialogs.FilterDialog;
import com.ixtedex.slide.show.dialogs.FrameDialog;
import com.ixtedex.slide.show.dialogs.MusicDialog;
import com.ixtedex.slide.show.dialogs.SettingsDialog;
import com.ixtedex.slide.show.dialogs.StickersDialog;
import com.ixtedex.slide.show.dialogs.WarningDialog;
import com.ixtedex.slide.show.helpers.AsyncHelper;
import com.ixtedex.slide.show.helpers.Constants;
import com.ixtedex.slide.show.helpers.DragAndDrop.SimpleItemTouchHelperCallback;
import com.ixtedex.slide.show.helpers.ExifUtil;
import com.ixtedex.slide.show.helpers.IOnAsyncTaskListener;
import com.ixtedex.slide.show.helpers.ImageHelper;
import com.ixtedex.slide.show.helpers.MusicController;
import com.ixtedex.slide.show.helpers.ResourcesHelper;
import com.ixtedex.slide.show.models.ImagePreview;
import com.ixtedex.slide.show.models.Slideshow;
import com.ixtedex.slide.show.models.SlideshowElement;
import com.ixtedex.slide.show.models.Transition;
import com.ixtedex.slide.show.models.music.CroppedMusic;
import com.ixtedex.slide.show.models.transitions.BookOpenBottomToTopTransition;
import com.ixtedex.slide.show.models.transitions.BookOpenLeftToRightTransition;
import com.ixtedex.slide.show.models.transitions.BookOpenRightToLeftTransition;
import com.ixtedex.slide.show.models.transitions.BookOpenTopToBottomTransition;
import com.ixtedex.slide.show.models.transitions.BottomToTopTransition;
import com.ixtedex.slide.show.models.transitions.CircleTransition;
import com.ixtedex.slide.show.models.transitions.DiamondTransition;
import com.ixtedex.slide.show.models.transitions.DoubleBottomToTopTransition;
import com.ixtedex.slide.show.models.transitions.DoubleLeftToRightTransition;
import com.ixtedex.slide.show.models.transitions.DoubleRightToLeftTransition;
import com.ixtedex.slide.show.models.transitions.DoubleTopToBottomTransition;
import com.ixtedex.slide.show.models.transitions.FadeInTransition;
import com.ixtedex.slide.show.models.transitions.HeartTransition;
import com.ixtedex.slide.show.models.transitions.HexagonTransition;
import com.ixtedex.slide.show.models.transitions.HorizontalGridTransition;
import com.ixtedex.slide.show.models.transitions.LeftToRightTransition;
import com.ixtedex.slide.show.models.transitions.RightToLeftTransition;
import com.ixtedex.slide.show.models.transitions.SquareTransition;
import com.ixtedex.slide.show.models.transitions.StarTransition;
import com.ixtedex.slide.show.models.transitions.SunTransition;
import com.ixtedex.slide.show.models.transitions.TriangleTransition;
import com.ixtedex.slide.show.models.transitions.VerticalGridTransition;
import com.ixtedex.slide.show.services.RenderService;
import com.ixtedex.slide.show.services.RenderServiceOld;
import com.start.application.basemodule.ads.IAdsListener;
import com.start.application.basemodule.ads.INativeListener;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Implements three callback interfaces: Slideshow's playback events (onPreviewStopped,
 * onSlideChanged) and the sticker and frame picks from StickersAdapter and FramesAdapter
 * (onStickerClick, onFrameClick).
 */
public class EditorActivity extends MasterActivity implements Slideshow.ISlideshowListener, StickersAdapter.IOnStickerClickListener,
        FramesAdapter.IOnFramesClickListener {

    /**
     * STICKER and IMAGE are the two values of LAST_SELECTED, which tells the delete button what to
     * remove: the newest sticker or text item, or the selected photo.
     */
    public static final int STICKER = 0;
    public static final int IMAGE = 1;
    /**
     * Static, so the value outlives this activity instance. Here it is only set back to IMAGE,
     * after the last sticker is deleted.
     */
    public static int LAST_SELECTED = IMAGE;
    /**
     * Set by the done broadcast when the activity is not in the foreground. onResume clears it and
     * opens FinishActivity with path.
     */
    public boolean shouldOpenFinishActivity = false;
    /**
     * True from the moment the render service is started until a done or error broadcast arrives
     * or the user cancels. While it is true, back shows a cancel prompt instead of leaving.
     */
    public boolean renderInProgress = false;
    FrameDialog frameDialog;
    /**
     * startX and startY hold the play button's resting position, taken in onFirstInit before the
     * first playVideo moves it. onStopAnimationPlayButton animates back to them.
     */
    int startX;
    /**
     * Slideshow index of the transition whose list was last opened by showTransitions. A second
     * click on the same index closes the list, and the random button uses it to move the list's
     * highlight.
     */
    int lastClickedPosition;
    int startY;
    /**
     * Output path from the done broadcast. It is kept in a field so onResume can still open
     * FinishActivity after the activity was in the background.
     */
    String path;
    IntentFilter filter;
    MusicDialog musicDialog;
    CropDialog cropDialog;
    DeleteDialog deleteDialog;
    CropImageDialog cropImageDialog;
    StickersDialog stickersDialog;
    FilterDialog filterDialog;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.header)
    ImageView header;
    @BindView(R.id.footer)
    public ImageView footer;
    @BindView(R.id.background)
    ImageView background;
    @BindView(R.id.watermark)
    ImageView watermark;
    @BindView(R.id.preview)
    SquareRelativeLayoutHeight preview;
    @BindView(R.id.music)
    ImageView music;
    @BindView(R.id.shop)
    ImageView shop;
    @BindView(R.id.settings)
    ImageView settings;
    @BindView(R.id.done)
    ImageView done;
    @BindView(R.id.edit)
    ImageView edit;
    @BindView(R.id.footerList)
    RecyclerView footerList;
    @BindView(R.id.empty)
    ImageView empty;
    @BindView(R.id.playPauseButton)
    ImageView playPauseButton;
    @BindView(R.id.playButtonContainer)
    SquareRelativeLayout playButtonContainer;
    @BindView(R.id.frame)
    SquareImageView frame;
    @BindView(R.id.stickerTextArea)
    StickerTextArea stickerTextArea;
    @BindView(R.id.addFrame)
    ImageView addFrame;
    @BindView(R.id.addSticker)
    ImageView addSticker;
    @BindView(R.id.addText)
    ImageView addText;
    @BindView(R.id.crop)
    ImageView crop;
    @BindView(R.id.addFilters)
    ImageView addFilters;
    @BindView(R.id.delete)
    ImageView delete;
    @BindView(R.id.progressContainer)
    RelativeLayout progressContainer;
    @BindView(R.id.nativeContainerR)
    RelativeLayout nativeContainerR;
    @BindView(R.id.applyToAll)
    ImageView applyToAll;
    @BindView(R.id.random)
    ImageView random;
    @BindView(R.id.transitionsContainer)
    ImageView transitionsContainer;
    @BindView(R.id.transitionsList)
    RecyclerView transitionsList;
    @BindView(R.id.editContainer)
    View editContainer;
    /**
     * Created when the render starts and set to null when the user cancels. While it is null, back
     * skips the render check and leaves at once.
     */
    RenderHelper mRenderHelper;

    SettingsDialog settingsDialog;
    /**
     * Built in code in onFirstInit and added to the preview layout. Slideshow draws playback into
     * it, and refreshPreview sets single frames on it.
     */
    private SquareImageViewMinValue imagePreview;
    /**
     * Registered twice in doneButtonPressed, as a context receiver and through
     * LocalBroadcastManager, so a broadcast sent on either channel reaches it. Both registrations
     * are removed in onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null)
                switch (intent.getAction()) {
                    case "com.slideshow.creator.ACTION_PROGRESS":
                        if (mRenderHelper != null) {
                            // The progress extra falls back to -1 when it is missing, and that
                            // value is passed on unchanged.
                            mRenderHelper.updateProgress(intent.getIntExtra("progress", -1));
                        }
                        Log.i("ACTION", intent.getIntExtra("progress", -1) + "");
                        break;
                    case "com.slideshow.creator.ACTION_DONE":
                        renderInProgress = false;
                        Log.i("ACTION", "com.slideshow.creator.ACTION_DONE");
                        if (mRenderHelper != null) {
                            mRenderHelper.updateFinished();
                        }
                        // The path is read before the foreground check so that both branches below
                        // can use it.
                        path = intent.getStringExtra("path");
                        // Publishes this instance through the Constants singleton before the
                        // finish screen opens.
                        Constants.getInstance().mEditorActivity = EditorActivity.this;
                        // isActivityActive is true only between onResume and onPause, so
                        // FinishActivity is started only while this screen is visible.
                        if (isActivityActive) {
                            // Clears this app's notifications before the result screen opens. The
                            // null check covers a missing system service.
                            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            if (manager != null)
                                manager.cancelAll();
                            startActivity(FinishActivity.getIntent(EditorActivity.this, path));
                        } else {
                            // opened from onResume once the activity is visible again
                            shouldOpenFinishActivity = true;
                        }
                        break;
                    case "com.slideshow.creator.ACTION_ERROR":
                        Log.i("ACTION", intent.getIntExtra("progress", -1) + "");
                        // The render has ended, so back leaves without the cancel prompt.
                        renderInProgress = false;
                        // Hides the render progress view just as a successful finish does, but no
                        // result screen opens.
                        if (mRenderHelper != null) {
                            mRenderHelper.updateFinished();
                        }
                        break;
                }
        }
    };
    private ItemTouchHelper mItemTouchHelper;
    private boolean isDoneButtonPressed = false;
    /**
     * One listener shared by the toolbar buttons wired in setOnClickListeners, which dispatches on
     * the clicked view's id. The edit panel buttons go through onItemFromEditClickListener
     * instead.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.random:
                    // Randomise: each Transition element is replaced by a new one from
                    // getTransition. nextInt(22) gives 0 to 21, the exact case range of
                    // getTransition, so for example a draw of 7 yields
                    // DoubleRightToLeftTransition. Each new transition takes the global transition
                    // duration.
                    if (mTransitionsAdapter != null) {
                        for (int i = 0; i < Slideshow.getInstance().elements.size(); i++) {
                            if (Slideshow.getInstance().elements.get(i) instanceof Transition) {
                                int index = new Random().nextInt(22);
                                Transition mTransition = getTransition(index);
                                mTransition.duration = Slideshow.getInstance().getTransitionDuration();
                                Slideshow.getInstance().elements.set(i, mTransition);
                                // When the replaced element is the transition whose list is open,
                                // the list's highlight moves to the new index so the list matches
                                // the element.
                                if(lastClickedPosition == i)
                                    mTransitionsAdapter.currentPosition = index;
                            }
                        }
                        mSlideshowAdapter.notifyDataSetChanged();
                        mTransitionsAdapter.notifyDataSetChanged();
                        transitionsList.invalidate();

                    }
                    break;
                case R.id.applyToAll:
                    // Apply to all: a separate getTransition call for each slot gives every
                    // element its own Transition object of the highlighted type, so later changes
                    // to one slot's duration or state don't spread to the others.
                    if (mTransitionsAdapter != null) {
                        for (int i = 0; i < Slideshow.getInstance().elements.size(); i++) {
                            if (Slideshow.getInstance().elements.get(i) instanceof Transition) {
                                Transition mTransition = getTransition(mTransitionsAdapter.currentPosition);
                                mTransition.duration = Slideshow.getInstance().getTransitionDuration();
                                Slideshow.getInstance().elements.set(i, mTransition);
                            }
                        }
                        // Both lists are refreshed, because the footer thumbnails and the
                        // transition list show the same elements.
                        mSlideshowAdapter.notifyDataSetChanged();

                        mTransitionsAdapter.notifyDataSetChanged();
                        transitionsList.invalidate();
                    }
                    break;
                case R.id.settings:
                    // The dialog pauses playback while it is open, and dismissing it resumes
                    // playback. The music, sticker, frame, crop and filter dialogs follow the same
                    // pause and resume pattern.
                    settingsDialog = new SettingsDialog(EditorActivity.this);
                    if (settingsDialog.getWindow() != null) {
                        // The other dialogs in this class use the same pair to open full screen
                        // without the status bar.
                        settingsDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                        settingsDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    settingsDialog.show();
                    settingsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            playVideo();
                        }
                    });
                    pauseVideo();
                    break;
                case R.id.edit:
                    // Shows or hides the edit panel (crop, filters, stickers, text, frame).
                    // onFirstInit starts it hidden.
                    if (editContainer.getVisibility() == View.VISIBLE)
                        editContainer.setVisibility(View.GONE);
                    else
                        editContainer.setVisibility(View.VISIBLE);
                    break;
                case R.id.music:
                    musicDialog = new MusicDialog(EditorActivity.this);
                    musicDialog.show();
                    musicDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            playVideo();
                        }
                    });
                    if (musicDialog.getWindow() != null) {
                        musicDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                        musicDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    pauseVideo();
                    break;
                case R.id.playPauseButton:
                    // Slideshow.isPlaying decides the direction, so the same button plays and
                    // pauses.
                    if (!Slideshow.getInstance().isPlaying)
                        playVideo();
                    else
                        pauseVideo();
                    break;
                case R.id.done:
                    // finishInterstitialFrequency works as a percentage. nextInt(100) returns 0 to
                    // 99, so a value of 30 shows the ad for 30 of the 100 possible draws, 0 never
                    // shows it, and 100 or more always tries to.
                    if (getResources().getInteger(R.integer.finishInterstitialFrequency) > new Random().nextInt(100)) {
                        // The flag makes doneButtonPressed run exactly once: either right away
                        // when showAd returns false, or when the ad is closed. Whichever path runs
                        // first clears the flag, and the other then does nothing.
                        isDoneButtonPressed = true;
                        if (!AdsHelper.Companion.getInstance().showAd("click", new IAdsListener() {
                            @Override
                            public void interstitialError(String s) {

                            }

                            @Override
                            public void interstitialLoaded(String s) {

                            }

                            @Override
                            public void interstitialClosed(String s) {
                                if (isDoneButtonPressed) {
                                    isDoneButtonPressed = false;
                                    doneButtonPressed();
                                }
                            }
                        })) {
                            if (isDoneButtonPressed) {
                                isDoneButtonPressed = false;
                                doneButtonPressed();
                            }
                        }
                    } else
                        doneButtonPressed();
                    break;
                case R.id.delete:
                    switch (LAST_SELECTED) {
                        // Deletes the newest sticker or text item. The dialog shows its bitmap,
                        // and the removal happens in showDeleteDialog's dismiss handler.
                        case STICKER:
                            if (stickerTextArea.getLastImage() != null) {
                                showDeleteDialog(stickerTextArea.getLastImage().bitmap);
                            }
                            break;
                        case IMAGE:
                            pauseVideo();
                            // With one element or fewer there is at most one photo, so it can't be
                            // deleted and a toast explains why. If a transition is selected,
                            // nothing happens.
                            if (Slideshow.getInstance().elements.size() > 1) {
                                if (Slideshow.getInstance().elements.get(SlideshowAdapter.currentSelected) instanceof ImagePreview) {
                                    showDeleteDialog(((ImagePreview) Slideshow.getInstance().elements.get(SlideshowAdapter.currentSelected)).bitmap);
                                    if (!Slideshow.getInstance().isPlaying)
                                        refreshPreview(SlideshowAdapter.currentSelected);
                                }
                            } else
                                Toast.makeText(EditorActivity.this, getString(R.string.no_images_editor),
                                        Toast.LENGTH_SHORT).show();

                            break;
                    }
                    break;
            }
        }
    };
    boolean isActivityActive = false;
    SlideshowAdapter mSlideshowAdapter;

    TransitionsAdapter mTransitionsAdapter;

    /**
     * ButterKnife routes the five edit panel buttons here by id.
     */
    @OnClick({R.id.crop, R.id.addFilters, R.id.addSticker, R.id.addText, R.id.addFrame})
    public void onItemFromEditClickListener(View v) {
        switch (v.getId()) {
            case R.id.addText:
                // Text items and stickers share stickerTextArea, so together they are capped at
                // six. The typed text comes back in onActivityResult under request code 28.
                if (stickerTextArea.getNumOfImages() < 6) {
                    Intent intent = KeyboardActivity.getIntent(EditorActivity.this);
                    startActivityForResult(intent, 28);
                } else {
                    Toast.makeText(this, getString(R.string.max_stickers), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.addSticker:
                if (stickerTextArea.getNumOfImages() < 6) {
                    stickersDialog = new StickersDialog(this);
                    if (stickersDialog.getWindow() != null) {
                        stickersDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                        stickersDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    stickersDialog.show();
                    stickersDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            playVideo();
                        }
                    });
                    pauseVideo();
                } else {
                    Toast.makeText(this, getString(R.string.max_stickers), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.crop:
                // Crop works on the selected element as a photo. The dialog edits p, and
                // dismissing it rebuilds the preview and the thumbnails from the edited element.
                ImagePreview p = ((ImagePreview) Slideshow.getInstance().elements.get(SlideshowAdapter.currentSelected));
                cropImageDialog = new CropImageDialog(EditorActivity.this, p);
                if (cropImageDialog.getWindow() != null) {
                    cropImageDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    cropImageDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                cropImageDialog.show();
                cropImageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        refreshPreview(SlideshowAdapter.currentSelected);
                        mSlideshowAdapter.notifyDataSetChanged();
                        playVideo();
                    }
                });
                pauseVideo();
                break;
            case R.id.addFrame:
                frameDialog = new FrameDialog(this);
                if (frameDialog.getWindow() != null) {
                    frameDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    frameDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                frameDialog.show();
                frameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        playVideo();
                    }
                });
                pauseVideo();
                break;
            case R.id.addFilters:
                // Filters start from the full decoded photo, nativeBitmap. If it is null, nothing
                // opens.
                ImagePreview mPreview = ((ImagePreview) Slideshow.getInstance().elements.get(SlideshowAdapter.currentSelected));
                Bitmap b = mPreview.nativeBitmap;
                if (b != null) {
                    // The dialog gets a 20% copy for its previews: a 1000x800 photo becomes
                    // 200x160. The filter is applied later to the full bitmap.
                    b = Bitmap.createScaledBitmap(b, (int) (b.getWidth() * 0.2f), (int) (b.getHeight() * 0.2f), true);
                    filterDialog = new FilterDialog(EditorActivity.this, b);
                    if (filterDialog.getWindow() != null) {
                        filterDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                        filterDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    filterDialog.show();
                    filterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(final DialogInterface dialog) {
                            // selectedFilter stays null when the user leaves without choosing a
                            // filter, and then nothing changes.
                            final FilterDialog fd = ((FilterDialog) dialog);
                            if (fd.selectedFilter != null) {
                                final GPUImageFilter mFilter = fd.selectedFilter;
                                // A second dialog asks how widely to apply the chosen filter. Its
                                // choice field drives the switch below, and any other value does
                                // nothing.
                                WarningDialog warningDialog = new WarningDialog(EditorActivity.this, WarningDialog.FILTER);
                                if (warningDialog.getWindow() != null) {
                                    warningDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                                    warningDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                }
                                warningDialog.show();
                                warningDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        WarningDialog wd = (WarningDialog) dialog;
                                        // 1: apply the filter to every photo, 2: only to the selected one
                                        switch (wd.choice) {
                                            case 1:
                                                new AsyncHelper(new IOnAsyncTaskListener() {
                                                    @Override
                                                    public void onStart() {
                                                        progressContainer.setVisibility(View.VISIBLE);
                                                    }

                                                    @Override
                                                    public void inProgress() {
                                                        // Each photo gets its own GPUImage holding the same
                                                        // filter object. Its square bitmap is rebuilt from
                                                        // the filtered full photo, so the thumbnails and the
                                                        // render use the filtered image.
                                                        for (int i = 0; i < Slideshow.getInstance().elements.size(); i++) {
                                                            if (Slideshow.getInstance().elements.get(i) instanceof ImagePreview) {
                                                                GPUImage gpuImage = new GPUImage(EditorActivity.this);
                                                                gpuImage.setFilter(mFilter);
                                                                ImagePreview element = (ImagePreview) Slideshow.getInstance().elements.get(i);
                                                                element.gpuImage = gpuImage;
                                                                element.generateSquareBitmap(element.getBitmapWithFilterApplied(), getApplicationContext());
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onFinish() {
                                                        // Once every photo is done, the preview and
                                                        // thumbnails are refreshed from the new square
                                                        // bitmaps.
                                                        refreshPreview(SlideshowAdapter.currentSelected);
                                                        progressContainer.setVisibility(View.GONE);
                                                        mSlideshowAdapter.notifyDataSetChanged();
                                                    }
                                                });
                                                break;
                                            case 2:
                                                new AsyncHelper(new IOnAsyncTaskListener() {
                                                    @Override
                                                    public void onStart() {
                                                        progressContainer.setVisibility(View.VISIBLE);
                                                    }

                                                    @Override
                                                    public void inProgress() {
                                                        // The same steps as the branch above, applied only
                                                        // to the element at currentSelected.
                                                        GPUImage gpuImage = new GPUImage(EditorActivity.this);
                                                        gpuImage.setFilter(mFilter);
                                                        ((ImagePreview) (Slideshow.getInstance().elements.get(SlideshowAdapter.currentSelected))).gpuImage = gpuImage;
                                                        ((ImagePreview) (Slideshow.getInstance().elements.get(SlideshowAdapter.currentSelected))).generateSquareBitmap(((ImagePreview) (Slideshow.getInstance().elements.get(SlideshowAdapter.currentSelected))).getBitmapWithFilterApplied(), getApplicationContext());

                                                    }

                                                    @Override
                                                    public void onFinish() {
                                                        progressContainer.setVisibility(View.GONE);
                                                        refreshPreview(SlideshowAdapter.currentSelected);
                                                        mSlideshowAdapter.notifyDataSetChanged();
                                                    }
                                                });
                                                break;
                                        }
                                    }
                                });
                            }
                        }
                    });
                    pauseVideo();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_editor);
        ButterKnife.bind(this);
        setOnClickListeners();
        transitionsList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        footerList.setLayoutManager(new WrapContentLinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false));
        initDrawable();
        // The watermark resource flag decides whether the watermark image is shown over the
        // preview.
        if (!getResources().getBoolean(R.bool.hasWatermark))
            watermark.setVisibility(View.GONE);
        else
            watermark.setImageResource(getRes("watermark"));

        // The banner loads only when this string resource equals "ON", ignoring case.
        if (getString(R.string.adMobBannerEditorActivity).equalsIgnoreCase("ON"))
            AdsHelper.Companion.getInstance().loadBanner(findViewById(R.id.bannerView), null);
    }

    /**
     * Sets the play icon. The button starts in its play state.
     */
    public void initDrawable() {
        playPauseButton.setImageResource(getRes("play_btn"));
    }

    /**
     * Builds a new Transition for index 0 to 21, and any other index falls back to
     * FadeInTransition, the same type as index 3. The transition list, applyToAll and
     * listViewClickListener pass list positions straight in, and random draws from 0 to 21, so
     * this order must stay in step with the order of the transition list.
     */
    private Transition getTransition(int i) {
        Transition mTransition;
        switch (i) {
            case 0:
                mTransition = new CircleTransition();
                break;
            case 1:
                mTransition = new DiamondTransition();
                break;
            case 2:
                mTransition = new DoubleTopToBottomTransition();
                break;
            case 3:
                mTransition = new FadeInTransition();
                break;
            case 4:
                mTransition = new HeartTransition();
                break;
            case 5:
                mTransition = new HexagonTransition();
                break;
            case 6:
                mTransition = new RightToLeftTransition();
                break;
            case 7:
                mTransition = new DoubleRightToLeftTransition();
                break;
            case 8:
                mTransition = new LeftToRightTransition();
                break;
            case 9:
                mTransition = new DoubleLeftToRightTransition();
                break;
            case 10:
                mTransition = new SquareTransition();
                break;
            case 11:
                mTransition = new StarTransition();
                break;
            case 12:
                mTransition = new SunTransition();
                break;
            case 13:
                mTransition = new TriangleTransition();
                break;
            case 14:
                mTransition = new BottomToTopTransition();
                break;
            case 15:
                mTransition = new DoubleBottomToTopTransition();
                break;
            case 16:
                mTransition = new BookOpenBottomToTopTransition();
                break;
            case 17:
                mTransition = new BookOpenLeftToRightTransition();
                break;
            case 18:
                mTransition = new BookOpenRightToLeftTransition();
                break;
            case 19:
                mTransition = new BookOpenTopToBottomTransition();
                break;
            case 20:
                mTransition = new VerticalGridTransition();
                break;
            case 21:
                mTransition = new HorizontalGridTransition();
                break;
            default:
                mTransition = new FadeInTransition();
                break;
        }
        return mTransition;
    }

    private void setOnClickListeners() {
        // An empty click listener makes the progress overlay take taps, so the views under it
        // don't react while background work runs.
        progressContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        back.setOnClickListener(mOnClickListener);
        settings.setOnClickListener(mOnClickListener);
        music.setOnClickListener(mOnClickListener);
        playPauseButton.setOnClickListener(mOnClickListener);
        applyToAll.setOnClickListener(mOnClickListener);
        random.setOnClickListener(mOnClickListener);

        edit.setOnClickListener(mOnClickListener);
        delete.setOnClickListener(mOnClickListener);

        done.setOnClickListener(mOnClickListener);
        // Tapping the transitions container slides the list away through hideTransition.
        transitionsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTransition();
            }
        });
    }

    /**
     * Draws a view into a new ARGB_8888 bitmap of the view's current size. It returns null when
     * the view has no size yet, for example before its first layout.
     */
    public Bitmap loadBitmapFromView(View v) {
        int width = v.getWidth();
        int height = v.getHeight();
        Bitmap toReturn;
        if (width > 0 && height > 0) {
            toReturn = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(toReturn);
            // Lays the view out at the origin with its own size, so the canvas draws it from (0,
            // 0) instead of from its offset in the parent.
            v.layout(0, 0, v.getWidth(), v.getHeight());
            v.draw(canvas);
        } else
            toReturn = null;

        return toReturn;
    }

    /**
     * Builds the 1024x1024 overlay for the render: the frame first, then stickers and text, then
     * the watermark, so each later layer covers the earlier ones. Both views are scaled to fill
     * the whole square whatever their on-screen size.
     */
    private void createOverAllImage() {
        Slideshow.getInstance().overAllImage = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(Slideshow.getInstance().overAllImage);
        canvas.drawBitmap(loadBitmapFromView(frame), null, new RectF(0, 0, 1024, 1024), null);
        canvas.drawBitmap(loadBitmapFromView(stickerTextArea), null, new RectF(0, 0, 1024, 1024), null);
        UIApplication.drawWatermark(canvas);
    }

    /**
     * Draws the overlay onto the given bitmap in the rect (0, 0) to (1024, 1024), changing that
     * bitmap in place and returning it. The caller must pass a mutable copy. On a larger bitmap
     * the overlay covers only the top-left 1024 square, and on a smaller one the part outside the
     * bitmap is cut off.
     */
    private Bitmap concatenateOverAllBitmapToSlideshowImage(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(Slideshow.getInstance().overAllImage, null, new RectF(0, 0, 1024, 1024), null);
        return bitmap;
    }

    /**
     * Deletes depth-first, children before their directory, because File.delete fails on a
     * directory that still has entries.
     */
    void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] fileList = fileOrDirectory.listFiles();
            for (File f : fileList) {
                DeleteRecursive(f);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Starts the render pipeline. The receiver is registered before the service starts so that no
     * early broadcast is missed. The photos are then flattened in the background, and the service
     * starts in onFinish.
     */
    private void doneButtonPressed() {
        filter = new IntentFilter();
        filter.addAction("com.slideshow.creator.ACTION_PROGRESS");
        filter.addAction("com.slideshow.creator.ACTION_DONE");
        filter.addAction("com.slideshow.creator.ACTION_ERROR");
        // RECEIVER_NOT_EXPORTED limits this registration to broadcasts from the app itself.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // A second Done must not add a second local registration, which would deliver each
        // broadcast twice.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        // Request code 100. If permission is denied, no render starts and nothing else happens.
        checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 100, getString(R.string.permission_storage), getString(R.string.permission_storage_save_settings), new IPermissionInterface() {
            @Override
            public void permissionAllowed() {
                new AsyncHelper(new IOnAsyncTaskListener() {
                    @Override
                    public void onStart() {
                        progressContainer.setVisibility(View.VISIBLE);
                        // The overlay is built in onStart because inProgress draws it onto every
                        // photo copy and needs it ready first.
                        createOverAllImage();
                    }

                    @Override
                    public void inProgress() {
                        try {
                            // Empties the app-specific external Movies directory before the new
                            // render. Any failure is ignored, including a null directory when
                            // external storage is unavailable.
                            DeleteRecursive(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES));
                        } catch (Exception ignored) {
                        }

                        // Both render lists are rebuilt from scratch in element order. Each photo
                        // gets a mutable copy with the overlay drawn on, which leaves the editor's
                        // own bitmaps untouched so editing can go on, and each transition is
                        // collected as it is.
                        Slideshow.getInstance().bitmapsToSave.clear();
                        Slideshow.getInstance().mTransitions.clear();
                        for (SlideshowElement element : Slideshow.getInstance().elements) {
                            if (element instanceof ImagePreview)
                                Slideshow.getInstance().bitmapsToSave.add(concatenateOverAllBitmapToSlideshowImage(((ImagePreview) element).bitmap.copy(((ImagePreview) element).bitmap.getConfig(), true)));
                            else
                                Slideshow.getInstance().mTransitions.add(((Transition) element));
                        }
                        // An optional closing slide from the "last_frame" resource gets the same
                        // overlay. No transition is added for it, so n photos give n + 1 images
                        // and n - 1 transitions.
                        if (getResources().getBoolean(R.bool.hasLastSlide)) {
                            Bitmap lastSlide = BitmapFactory.decodeResource(getResources(), ResourcesHelper.getRes("last_frame", getApplicationContext()));
                            Slideshow.getInstance().bitmapsToSave.add(concatenateOverAllBitmapToSlideshowImage(lastSlide.copy(lastSlide.getConfig(), true)));
                        }
                    }

                    @Override
                    public void onFinish() {
                        progressContainer.setVisibility(View.GONE);
                        // The render progress view goes live before the service starts. Devices on
                        // Android O or later use RenderService.startService, and older ones start
                        // RenderServiceOld directly.
                        mRenderHelper = new RenderHelper(findViewById(R.id.renderHelper));
                        renderInProgress = true;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            RenderService.startService(EditorActivity.this);
                        } else {
                            startService(RenderServiceOld.getIntent(EditorActivity.this));
                        }

                        // When the resource flag allows it, a native ad is shown in
                        // nativeContainerR while the render runs. The container is looked up again
                        // before the views are replaced.
                        if (getResources().getBoolean(R.bool.native_ad_CreateVideo)) {
                            AdsHelper.Companion.getInstance().requestNativeAd(new INativeListener() {
                                @Override
                                public void onNativeReady(View v) {
                                    nativeContainerR = findViewById(R.id.nativeContainerR);
                                    nativeContainerR.removeAllViews();
                                    nativeContainerR.addView(v);
                                }

                                @Override
                                public void onNativeAdsReady(List<?> list) {

                                }

                                @Override
                                public void onNativeNotReady() {
                                }
                            }, null);
                        }
                    }
                });
            }

            @Override
            public void permissionDenied() {

            }
        });

    }

    /**
     * Restarts preview playback into imagePreview together with the current music, which comes
     * from Constants.currentMusic.
     */
    private void playVideo() {
        Slideshow.getInstance().start(imagePreview);
        onStartAnimationPlayButton();
        MusicController.getInstance().setMusicFile(Constants.getInstance().currentMusic);
        MusicController.getInstance().playSong(this);
    }

    /**
     * Stops the preview and pauses the music. It is called before every dialog opens, and each
     * dialog's dismiss handler calls playVideo.
     */
    private void pauseVideo() {
        Slideshow.getInstance().stop();
        onStopAnimationPlayButton();
        MusicController.getInstance().pauseMusic();
    }

    /**
     * The dialog only shows the bitmap and records the user's answer. The removal itself runs on
     * dismiss when isDeleted is set, following LAST_SELECTED as it is at that moment.
     */
    private void showDeleteDialog(Bitmap b) {
        deleteDialog = new DeleteDialog(this, b);
        if (deleteDialog.getWindow() != null) {
            deleteDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            deleteDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        deleteDialog.show();
        deleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (((DeleteDialog) dialog).isDeleted) {
                    switch (LAST_SELECTED) {
                        case STICKER:
                            if (stickerTextArea.getLastImage() != null) {
                                stickerTextArea.removeLastImage();
                                stickerTextArea.invalidate();
                            }
                            // When no stickers are left, the delete button goes back to deleting
                            // photos.
                            if (stickerTextArea.getNumOfImages() <= 0)
                                LAST_SELECTED = IMAGE;
                            break;
                        case IMAGE:
                            // The element is recycled before removal. Then one neighbouring
                            // transition goes too. With [P0,T1,P2,T3,P4] and P2 at index 2
                            // selected: the list becomes [P0,T1,T3,P4], 2 - 1 = 1 is greater than
                            // 0 and index 1 holds T1, so the result is [P0,T3,P4]. With P0
                            // selected: the list becomes [T1,P2,T3,P4], index -1 fails the test,
                            // and T1, now at index 0, is removed, leaving [P2,T3,P4].
                            Slideshow.getInstance().elements.get(SlideshowAdapter.currentSelected).recycle();
                            Slideshow.getInstance().elements.remove(SlideshowAdapter.currentSelected);
                            // also drop the transition that belonged to the removed image
                            if (SlideshowAdapter.currentSelected - 1 > 0) {
                                if (Slideshow.getInstance().elements.get(SlideshowAdapter.currentSelected - 1) instanceof Transition) {
                                    Slideshow.getInstance().elements.remove(SlideshowAdapter.currentSelected - 1);
                                }
                            } else {
                                if (SlideshowAdapter.currentSelected < Slideshow.getInstance().elements.size()) {
                                    if (Slideshow.getInstance().elements.get(SlideshowAdapter.currentSelected) instanceof Transition) {
                                        Slideshow.getInstance().elements.remove(SlideshowAdapter.currentSelected);
                                    }
                                }
                            }
                            // Pulls the selection back into range after a removal at the end.
                            // Deleting P4 from [P0,T1,P2,T3,P4] leaves [P0,T1,P2], so index 4
                            // becomes 2. An empty list gives 0.
                            if (SlideshowAdapter.currentSelected >= Slideshow.getInstance().elements.size()) {
                                SlideshowAdapter.currentSelected = Slideshow.getInstance().elements.size() - 1;
                                if (SlideshowAdapter.currentSelected < 0 )
                                    SlideshowAdapter.currentSelected = 0;
                            }


                            // The preview shows whatever now sits at the selected index.
                            // refreshPreview does nothing if that is not a photo.
                            refreshPreview(SlideshowAdapter.currentSelected);
                            mSlideshowAdapter.notifyDataSetChanged();
                            break;
                    }
                }
            }
        });
        pauseVideo();
    }

    /**
     * Opens the photo picker under request code 29 and slides the transitions list away.
     */
    public void addNewImage() {
        Intent intent = ChoosePhotoActivity.getActivityIntent(EditorActivity.this);
        startActivityForResult(intent, 29);
        closeTransitionsList();
    }

    /**
     * Rebuilds element i's square bitmap with its filter applied and shows it. Any exception, such
     * as a ClassCastException when i points to a transition or an index out of range, is swallowed
     * and the preview stays as it was.
     */
    private void refreshPreview(final int i) {
        try {
            ImagePreview p = (ImagePreview) Slideshow.getInstance().elements.get(i);
            imagePreview.setImageBitmap(p.generateSquareBitmap(p.getBitmapWithFilterApplied(), getApplicationContext()));
        } catch (Exception e) {
        }
    }

    /**
     * Over 300 ms the button moves to its parent's top-left corner and shrinks to 60%, then
     * switches to the pause icon, so it stays out of the way during playback.
     */
    public void onStartAnimationPlayButton() {
        ObjectAnimator a1 = ObjectAnimator.ofFloat(playPauseButton, View.X, 0);
        ObjectAnimator a2 = ObjectAnimator.ofFloat(playPauseButton, View.Y, 0);
        ObjectAnimator a3 = ObjectAnimator.ofFloat(playPauseButton, View.SCALE_X, 0.6f);
        ObjectAnimator a4 = ObjectAnimator.ofFloat(playPauseButton, View.SCALE_Y, 0.6f);


        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(a1, a2, a3, a4);

        animSetXY.setDuration(300);
        animSetXY.start();
        playPauseButton.setImageResource(getRes("pause_btn"));
    }

    /**
     * Moves the button back to the position saved in onFirstInit at full size and shows the play
     * icon.
     */
    public void onStopAnimationPlayButton() {
        ObjectAnimator a1 = ObjectAnimator.ofFloat(playPauseButton, View.X, startX);
        ObjectAnimator a2 = ObjectAnimator.ofFloat(playPauseButton, View.Y, startY);
        ObjectAnimator a3 = ObjectAnimator.ofFloat(playPauseButton, View.SCALE_X, 1f);
        ObjectAnimator a4 = ObjectAnimator.ofFloat(playPauseButton, View.SCALE_Y, 1f);

        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(a1, a2, a3, a4);

        animSetXY.setDuration(300);
        animSetXY.start();
        playPauseButton.setImageResource(getRes("play_btn"));
    }

    /**
     * Slideshow calls this when playback stops. Only the button and the music are reset here,
     * because the slideshow has already stopped.
     */
    @Override
    public void onPreviewStopped() {
        onStopAnimationPlayButton();
        MusicController.getInstance().pauseMusic();
    }

    /**
     * Moves the footer highlight to the slide being played. Errors, for example while the adapter
     * is changing, are ignored.
     */
    @Override
    public void onSlideChanged(int position) {
        try {
            if(mSlideshowAdapter != null)
                mSlideshowAdapter.setSelection(position);
        } catch (Exception ignored) {
        }
    }

    /**
     * When the activity is finishing, every photo's full-size bitmap is recycled and cleared to
     * free memory. onPause has already called clearSlideshow by now, so the null and size checks
     * allow for a list that is gone or empty.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (isFinishing()) {
            if (Slideshow.getInstance().elements != null && Slideshow.getInstance().elements.size() > 0) {
                for (int i = 0; i < Slideshow.getInstance().elements.size(); i++) {
                    if (Slideshow.getInstance().elements.get(i) instanceof ImagePreview) {
                        ImagePreview p = ((ImagePreview) Slideshow.getInstance().elements.get(i));
                        if (p != null && p.nativeBitmap != null) {
                            if (!p.nativeBitmap.isRecycled())
                                p.nativeBitmap.recycle();
                            p.nativeBitmap = null;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 27 && resultCode == RESULT_OK) {

            Uri mUri = data.getData();
            // Nothing happens when the URI or its path is null, or when the content resolver can't
            // open the URI.
            if (mUri != null && mUri.getPath() != null) {
                CroppedMusic music = new CroppedMusic();
                music.originalUri = mUri;

                FileDescriptor fileDescriptor;
                ParcelFileDescriptor parcelFileDescriptor;
                try {
                    parcelFileDescriptor =
                            getContentResolver().openFileDescriptor(mUri, "r");
                    fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                } catch (Exception e) {
                    return;
                }

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(fileDescriptor);
                // The retriever no longer needs the descriptor once its source is set.
                try {
                    parcelFileDescriptor.close();
                } catch (IOException ignored) {
                }

                // All the metadata is read before the retriever is released. The display name is
                // "title - artist", or "Song" plus the current time in milliseconds when the file
                // has no title.
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                music.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) != null)
                    music.name = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) + " - " + music.artist;
                else
                    music.name = "Song" + Calendar.getInstance().getTimeInMillis();
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
                // A file without duration metadata can't be cropped, so it is passed over like
                // one that can't be opened.
                if (duration == null) {
                    return;
                }
                // The duration metadata is a count of milliseconds, so "215000" becomes 215000 ms.
                music.duration = Long.parseLong(duration);

                // The crop dialog trims the chosen track. When it closes, the music dialog's list
                // refreshes if that dialog is still open.
                cropDialog = new CropDialog(EditorActivity.this, music);
                cropDialog.show();
                cropDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (musicDialog != null && musicDialog.isShowing())
                            musicDialog.refresh();
                    }
                });
            }
        } else if (requestCode == 28 && resultCode == RESULT_OK) {
            // KeyboardActivity leaves the text options and the rendered text bitmap in Constants.
            // The text is added with type 2 (stickers use 1) at the position from the options.
            if (Constants.getInstance().mTextOptions != null) {
                KeyboardController.TextOptions mTextOptions = Constants.getInstance().mTextOptions;
                if (Constants.getInstance().currentTextBitmap != null)
                    stickerTextArea.addImage(Constants.getInstance().currentTextBitmap, 2, mTextOptions.mPosition);
            }
        } else if (requestCode == 29 && resultCode == RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                // The picker returns URI strings under "result". An empty or missing list changes
                // nothing.
                final ArrayList<String> newImages = data.getExtras().getStringArrayList("result");
                if (newImages != null && newImages.size() > 0) {
                    new AsyncHelper(new IOnAsyncTaskListener() {
                        @Override
                        public void onStart() {
                            progressContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void inProgress() {
                            // Each new photo is appended after a new random transition, which
                            // keeps the pattern of photo, transition, photo at the end of the
                            // list. Photos decode at (scale + 0.5) × 200 pixels per side, so a
                            // scale of 2.0 gives 500.
                            for (int i = 0; i < newImages.size(); i++) {
                                ImagePreview p = new ImagePreview();
                                p.duration = Slideshow.getInstance().getImageDuration();
                                Uri mUri = Uri.parse(newImages.get(i));
                                p.uri = mUri;
                                p.nativeBitmap =
                                        ExifUtil.rotateBitmap(EditorActivity.this, mUri, ImageHelper.decodeSampledBitmapFromUri(EditorActivity.this, mUri, (int) ((UIApplication.scale + 0.5f) * 200), (int) ((UIApplication.scale + 0.5f) * 200)));
                                // A photo that fails to decode is skipped with its transition,
                                // as at launch.
                                if (p.nativeBitmap == null) {
                                    continue;
                                }
                                p.generateSquareBitmap(p.nativeBitmap, getApplicationContext());
                                Slideshow.getInstance().elements.add(getTransition(new Random().nextInt(22)));
                                Slideshow.getInstance().elements.add(p);
                            }
                            // Here elementsCount takes the full list length, transitions included.
                            Slideshow.getInstance().elementsCount = Slideshow.getInstance().elements.size();
                        }

                        @Override
                        public void onFinish() {
                            progressContainer.setVisibility(View.GONE);
                            // currentSelected does not move, so the preview keeps the photo that
                            // was selected before.
                            refreshPreview(SlideshowAdapter.currentSelected);
                            mSlideshowAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onFirstInit() {
        super.onFirstInit();
        new AsyncHelper(new IOnAsyncTaskListener() {
            @Override
            public void onStart() {
                progressContainer.setVisibility(View.VISIBLE);
                // The preview view is made in code and fills the square preview layout.
                imagePreview = new SquareImageViewMinValue(getApplicationContext());
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                imagePreview.setLayoutParams(lp);
                preview.addView(imagePreview);
            }

            @Override
            public void inProgress() {
                ArrayList<String> photos = getIntent().getStringArrayListExtra("result");
                if (photos != null && photos.size() > 0) {
                    // Any earlier slideshow is dropped only when the intent carries photos.
                    Slideshow.getInstance().elements.clear();
                    // This counts the URIs received, before any of them fails to decode.
                    Slideshow.getInstance().elementsCount = photos.size();
                    for (int i = 0; i < photos.size(); i++) {
                        Uri mUri = Uri.parse(photos.get(i));
                        ImagePreview p = new ImagePreview();
                        p.duration = Slideshow.getInstance().getImageDuration();
                        p.uri = mUri;
                        // The same decode size as photos added later, so old and new photos look
                        // alike.
                        p.nativeBitmap = ExifUtil.rotateBitmap(EditorActivity.this, mUri, ImageHelper.decodeSampledBitmapFromUri(EditorActivity.this, mUri, (int) ((UIApplication.scale + 0.5f) * 200), (int) ((UIApplication.scale + 0.5f) * 200)));
                        if (p.nativeBitmap != null) {

                            // Each decoded photo is followed by a random transition. The trailing
                            // one is removed after the loop, so n photos give 2n - 1 elements.
                            p.generateSquareBitmap(p.nativeBitmap, getApplicationContext());
                            Slideshow.getInstance().elements.add(p);
                            Slideshow.getInstance().elements.add(getTransition(new Random().nextInt(22)));
                        }
                    }
                    // no transition after the last image
                    Slideshow.getInstance().elements.remove(Slideshow.getInstance().elements.size() - 1);
                }
            }

            @Override
            public void onFinish() {
                // Thumbnails are sized to 80% of the footer list's height, which has been laid out
                // by now. The touch helper adds drag reordering through the same adapter.
                mSlideshowAdapter = new SlideshowAdapter(EditorActivity.this, (int) (footerList.getHeight() * 0.8f));
                footerList.setAdapter(mSlideshowAdapter);
                SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(mSlideshowAdapter);
                mItemTouchHelper = new ItemTouchHelper(callback);
                mItemTouchHelper.attachToRecyclerView(footerList);

                // The edit panel's spacer and bottom padding are half the edit button's height.
                // The panel starts hidden.
                empty.getLayoutParams().height = edit.getHeight() / 2;
                editContainer.setPadding(0, 0, 0, edit.getHeight() / 2);
                editContainer.setVisibility(View.GONE);
                try {
                    // The crop and filter buttons follow their resource flags. A failure while
                    // reading the flags leaves the buttons as they are.
                    crop.setVisibility(getResources().getBoolean(R.bool.hasCrop) ? View.VISIBLE : View.GONE);
                    addFilters.setVisibility(getResources().getBoolean(R.bool.hasFilters) ? View.VISIBLE : View.GONE);
                } catch (Exception ignore) {
                }
                // The sticker area records its laid-out size for its own use.
                stickerTextArea.myWidth = stickerTextArea.getWidth();
                stickerTextArea.myHeight = stickerTextArea.getHeight();
                progressContainer.setVisibility(View.GONE);
                // Element 0 is the first photo, because the list starts with a photo.
                imagePreview.setImageBitmap(((ImagePreview) Slideshow.getInstance().elements.get(0)).bitmap);

                // The resting position is read before playVideo moves the button.
                startX = (int) playPauseButton.getX();
                startY = (int) playPauseButton.getY();
                playVideo();
            }
        });
    }

    /**
     * Called with a transition's index in the slideshow. If the list is closed (its container sits
     * at the footer's Y), it opens and previews that transition. A second click on the same
     * transition closes the list without a preview. Any other transition keeps the list open,
     * swaps the adapter and previews.
     */
    public void showTransitions(int mPosition) {
        pauseVideo();
        refreshPreview(SlideshowAdapter.currentSelected);
        if (transitionsContainer.getY() == footer.getY()) {
            openTransitionsList();
            setTransitionAdapter(mPosition, true);
        } else if (mPosition == lastClickedPosition) {
            closeTransitionsList();
            setTransitionAdapter(mPosition, false);
        } else
            setTransitionAdapter(mPosition, true);

        lastClickedPosition = mPosition;
    }


    /**
     * Slides the container and list to sit just above the footer, with both buttons above them.
     * With the footer at y 1600, a container 200 tall and a button 100 tall, the list goes to 1400
     * and the buttons to 1300.
     */
    private void openTransitionsList() {
        ObjectAnimator a1 = ObjectAnimator.ofFloat(transitionsContainer, View.Y, footer.getY() - transitionsContainer.getHeight());
        ObjectAnimator a2 = ObjectAnimator.ofFloat(transitionsList, View.Y, footer.getY() - transitionsContainer.getHeight());
        ObjectAnimator a3 = ObjectAnimator.ofFloat(applyToAll, View.Y, footer.getY() - transitionsContainer.getHeight() - applyToAll.getHeight());
        ObjectAnimator a4 = ObjectAnimator.ofFloat(random, View.Y, footer.getY() - transitionsContainer.getHeight() - random.getHeight());

        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(a1, a2, a3, a4);

        animSetXY.setDuration(250);
        animSetXY.start();
    }

    /**
     * The container goes back to the footer's Y, which is the closed state that showTransitions
     * tests for. The list and both buttons move to UIApplication.HEIGHT.
     */
    private void closeTransitionsList() {
        ObjectAnimator a1 = ObjectAnimator.ofFloat(transitionsContainer, View.Y, footer.getY());
        ObjectAnimator a2 = ObjectAnimator.ofFloat(transitionsList, View.Y, UIApplication.HEIGHT);
        ObjectAnimator a3 = ObjectAnimator.ofFloat(applyToAll, View.Y, UIApplication.HEIGHT);
        ObjectAnimator a4 = ObjectAnimator.ofFloat(random, View.Y, UIApplication.HEIGHT);

        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(a1, a2, a3, a4);

        animSetXY.setDuration(250);
        animSetXY.start();
    }

    /**
     * Called when a photo thumbnail is tapped. The preview is set only while paused, because
     * playback draws into it on its own.
     */
    public void onImageFromSlideshowAdapterClicked(int position) {
        if (!Slideshow.getInstance().isPlaying) {
            refreshPreview(position);
        }
        closeTransitionsList();
    }

    /**
     * Builds a new adapter highlighting the element's current indexOfTransition. A pick replaces
     * the element with a new transition at the global duration and plays only that transition in
     * the preview.
     */
    private void setTransitionAdapter(final int positionInSlideshow, boolean animateEffect) {
        mTransitionsAdapter = new TransitionsAdapter(this, ((Transition) Slideshow.getInstance().elements.get(positionInSlideshow)).indexOfTransition, new TransitionsAdapter.ListViewClickListener() {
            @Override
            public void listViewClickListener(View view, int position) {
                Transition mTransition = getTransition(position);
                mTransition.duration = Slideshow.getInstance().getTransitionDuration();
                Slideshow.getInstance().elements.set(positionInSlideshow, mTransition);
                onStartAnimationPlayButton();
                Slideshow.getInstance().playOnlyTransition(mTransition, imagePreview);
                mSlideshowAdapter.notifyDataSetChanged();
            }
        });
        transitionsList.setAdapter(mTransitionsAdapter);
        // animateEffect previews the element's current transition right away, as when the list
        // first opens.
        if (animateEffect) {
            onStartAnimationPlayButton();
            Slideshow.getInstance().playOnlyTransition(((Transition) Slideshow.getInstance().elements.get(positionInSlideshow)), imagePreview);
        }
    }

    /**
     * Over 500 ms the container and list both move to the footer's Y. Unlike closeTransitionsList,
     * the buttons stay where they are.
     */
    private void hideTransition() {
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(transitionsContainer, View.Y, footer.getY());
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(transitionsList, View.Y, footer.getY());
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(anim1, anim2);
        animSetXY.setDuration(500);
        animSetXY.start();
    }

    /**
     * Acts only while the sticker dialog is open, which also closes it. Position 0 loads the
     * resource named "sticker_1", so resource names start at 1.
     */
    @Override
    public void onStickerClick(int position) {
        if (stickersDialog != null && stickersDialog.isShowing()) {
            stickersDialog.dismiss();
            int resource = ResourcesHelper.getRes("sticker_" + (position + 1), getApplicationContext());
            stickerTextArea.addImage(resource, 1, null);
        }
    }

    /**
     * Acts only while the frame dialog is open. Position 0 removes the frame, because resource 0
     * clears the image, and any other position n loads "frame_n", so 3 gives frame_3.
     */
    @Override
    public void onFrameClick(int position) {
        if (frameDialog != null && frameDialog.isShowing()) {
            frameDialog.dismiss();
            if (position == 0)
                frame.setImageResource(0);
            else
                frame.setImageResource(ResourcesHelper.getRes("frame_" + position, getApplicationContext()));
        }
    }

    /**
     * Registers this activity as the Slideshow listener again each time it resumes, then opens the
     * result screen if a render finished while it was hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        isActivityActive = true;
        Slideshow.getInstance().setListener(this);
        if (shouldOpenFinishActivity) {
            shouldOpenFinishActivity = false;
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager != null)
                manager.cancelAll();
            startActivity(FinishActivity.getIntent(this, path));
        }
    }

    /**
     * Playback stops before the activity leaves the screen. When it is finishing, the singleton is
     * cleared so the next editor starts empty.
     */
    @Override
    public void onPause() {
        pauseVideo();
        super.onPause();
        isActivityActive = false;
        if (isFinishing()) {
            Slideshow.getInstance().clearSlideshow();
        }
    }

    /**
     * Both receiver registrations are removed. If Done was never pressed, the context unregister
     * throws, and that is ignored. Setting the field to null skips this block if it runs again.
     */
    @Override
    protected void onDestroy() {
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
            }
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
        }
        try {
            // A NoClassDefFoundError while building the service intent is caught so that teardown
            // still finishes.
            stopService(RenderService.getIntent(this));
        } catch (NoClassDefFoundError e) {
        }
        super.onDestroy();
    }

    /**
     * During a render, back asks for confirmation instead of leaving. Confirming stops both
     * services, drops the receivers and closes the progress view, but the activity stays open, and
     * the next back leaves because mRenderHelper is now null.
     */
    @Override
    public void onBackPressed() {
        if (mRenderHelper != null) {
            if (renderInProgress) {
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.video_cancel_info))
                        .setPositiveButton(R.string.go_back, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    stopService(RenderService.getIntent(EditorActivity.this));
                                    // The context unregister shares a try with stopService. Only
                                    // NoClassDefFoundError is caught there.
                                    unregisterReceiver(receiver);
                                } catch (NoClassDefFoundError e) {
                                    Log.i("", "");
                                }

                                try {
                                    stopService(RenderServiceOld.getIntent(EditorActivity.this));
                                } catch (NoClassDefFoundError | Exception e) {
                                }

                                try {
                                    LocalBroadcastManager.getInstance(EditorActivity.this).unregisterReceiver(receiver);
                                } catch (Exception e) {
                                    Log.i("", "");
                                }
                                // Sends a broadcast with the action "stop" as part of cancelling
                                // the render.
                                Intent intent = new Intent();
                                intent.setAction("stop");
                                sendBroadcast(intent);
                                mRenderHelper.updateFinished();
                                mRenderHelper = null;
                                // With the flag cleared, a late broadcast or the next back won't
                                // treat the render as running.
                                renderInProgress = false;
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            } else {
                pauseVideo();
                super.onBackPressed();
            }
        } else {
            pauseVideo();
            super.onBackPressed();
        }
    }
}
