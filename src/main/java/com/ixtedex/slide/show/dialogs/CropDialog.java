/*
 * A dialog that lets the user choose a start and end second of a song on a range seek bar, then
 * writes that slice to a new audio file and records it in MediaStore. On the first window focus it
 * decodes the original song on a background thread into mSoundFile while a cancellable progress
 * dialog is shown, and the crop button is ignored until that decode has produced a SoundFile.
 * Cropping turns the selected seconds into frames, writes and re-reads the file in the AsyncHelper
 * task's inProgress step, registers it, adds croppedMusic to the shared Constants list, and
 * dismisses 500 ms after the task finishes. Every dismissal pauses MusicController and may show an
 * interstitial ad.
 */
package com.ixtedex.slide.show.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.library.ads.AdsHelper;
import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.UIApplication;
import com.ixtedex.slide.show.customComponents.RangeSeekBar;
import com.ixtedex.slide.show.helpers.AsyncHelper;
import com.ixtedex.slide.show.helpers.Constants;
import com.ixtedex.slide.show.helpers.IOnAsyncTaskListener;
import com.ixtedex.slide.show.helpers.MusicController;
import com.ixtedex.slide.show.helpers.soundfile.SoundFile;
import com.ixtedex.slide.show.models.music.CroppedMusic;
import com.start.application.basemodule.ads.IAdsListener;

import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.Random;

public class CropDialog extends Dialog
{
    /**
     * Focus changes can arrive many times, for example when the progress dialog takes focus and
     * gives it back, so this flag keeps the decode to a single run.
     */
    private boolean firstInit = true;

    private ImageView close;
    private ImageView crop;
    private RangeSeekBar rangeSeekBar;
    private TextView songName;
    

    private Context mContext;
    private ProgressDialog mProgressDialog;
    private SoundFile mSoundFile;
    /**
     * Returned to SoundFile by the progress listener below; cancelling the progress dialog sets it
     * false so the listener answers false from then on.
     */
    private boolean mLoadingKeepGoing;
    /**
     * Time of the last progress-bar update, in milliseconds from getCurrentTime(), used to
     * throttle updates.
     */
    private long mLoadingLastUpdateTime;

    /**
     * Updates the bar at most once per 100 ms; with the default maximum of 100, a fraction of 0.42
     * sets progress to 42.
     */
    private SoundFile.ProgressListener listener = new SoundFile.ProgressListener() {
        public boolean reportProgress(double fractionComplete) {
            long now = getCurrentTime();
            if (now - mLoadingLastUpdateTime > 100) {
                mProgressDialog.setProgress(
                        (int) (mProgressDialog.getMax() * fractionComplete));
                mLoadingLastUpdateTime = now;
            }
            return mLoadingKeepGoing;
        }
    };
    private CroppedMusic croppedMusic;

    /**
     * Only stores the context and the song here; views exist only after setContentView in
     * onCreate.
     */
    public CropDialog(Context context, CroppedMusic croppedMusic)
    {
        super(context, R.style.Dialog);
        mContext = context;
        this.croppedMusic = croppedMusic;
    }

    private void findViews()
    {
        close = findViewById(R.id.close);
        songName = findViewById(R.id.songName);
        crop = findViewById(R.id.crop);
        rangeSeekBar = findViewById(R.id.rangeSeekBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_crop);
        findViews();
        // The seek bar must be found before its range is set, so setSeekBars has to run after
        // findViews.
        setSeekBars();
        rangeSeekBar.setMusicFile(croppedMusic);
        songName.setText(croppedMusic.name);
        songName.setTextColor(ContextCompat.getColor(mContext, R.color.songTitleColor));
        crop.setOnClickListener(onCropClickListener);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

    }

    /**
     * The progress dialog is built here rather than in onCreate so that it is shown over this
     * dialog once it has a window.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        if(firstInit)
        {
            firstInit = false;

            mLoadingLastUpdateTime = getCurrentTime();
            mLoadingKeepGoing = true;
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setTitle(R.string.progress_dialog_loading);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(
                    new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            mLoadingKeepGoing = false;
                        }
                    });
            mProgressDialog.show();

            // mSoundFile is only assigned on success; after a null result or an exception it stays
            // null, and the crop click then does nothing.
            final Thread mLoadSoundFileThread = new Thread() {
                public void run() {
                    try {

                        mSoundFile = SoundFile.create(croppedMusic.originalUri, listener,getContext());

                        if (mSoundFile == null) {
                            mProgressDialog.dismiss();

                            return;
                        }

                    } catch (final Exception e) {
                        mProgressDialog.dismiss();
                        e.printStackTrace();

                        return;
                    }
                    mProgressDialog.dismiss();

                }
            };
            mLoadSoundFileThread.start();


        }
    }

    /**
     * Pauses playback and, with a chance set by closePopupInterstitialFrequency, shows an ad; with
     * a value of 30 the ad appears when nextInt(100) returns 0 to 29, so about 30% of the time.
     */
    @Override
    public void dismiss()
    {
        super.dismiss();
        MusicController.getInstance().pauseMusic();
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

    private void setSeekBars()
    {
        // The range is in whole seconds, with duration taken as milliseconds and divided by 1000,
        // so a 95000 ms song gives a range of 0 to 95.
        rangeSeekBar.setRangeValues(0,  croppedMusic.duration / 1000);
    }

    /**
     * nanoTime is monotonic, so the throttle interval is not affected by wall-clock changes.
     */
    private long getCurrentTime() {
        return System.nanoTime() / 1000000;
    }

    /**
     * Converts seconds to frames by seconds times sample rate over samples per frame, rounded by
     * adding 0.5; at 44100 Hz and 1024 samples per frame, 10 s gives 430.66 + 0.5 and casts to
     * 431. Requires mSoundFile to be loaded.
     */
    private int secondsToFrames(double seconds) {
        return (int) (1.0 * seconds * mSoundFile.getSampleRate() / mSoundFile.getSamplesPerFrame() + 0.5);
    }

    View.OnClickListener onCropClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing to crop until the song has been decoded.
            if (mSoundFile == null) {
                return;
            }
            if(croppedMusic.name!=null)
            {
                // The title doubles as the MediaStore title and, after its non-alphanumeric
                // characters are dropped, as the file name.
                saveRingtone("Cropped "+croppedMusic.name);
            }else {
                saveRingtone("Cropped song ");
            }
            rangeSeekBar.stopAnimationSongPlay();
        }
    };

    private void saveRingtone(final CharSequence title) {

        // The casts assume the seek bar holds Integer values, which it does because its range was
        // set with whole seconds.
        final int startTime =  (Integer)rangeSeekBar.getSelectedMinValue();
        final int endTime = (Integer)rangeSeekBar.getSelectedMaxValue();

        // For 10 s to 30 s at 44100 Hz and 1024 samples per frame this gives frames 431 and 1292,
        // so 861 frames are written.
        final int startFrame = secondsToFrames(startTime);
        final int endFrame = secondsToFrames(endTime);
        // Whole seconds between the selected ends, stored in milliseconds in the DURATION column.
        final int duration = (int) (endTime - startTime + 0.5) * 1000;
                // Shows the in-dialog progress view while the file is written.
                findViewById(R.id.progressContainer).setVisibility(View.VISIBLE);
        IOnAsyncTaskListener ringtoneTask = new IOnAsyncTaskListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void inProgress() {
                // Picks a free name in the cache music folder for the output file.
                String outPath = makeRingtoneFilename(title, ".wav");
                File outFile = new File(outPath);
                boolean fallbackToWAV = false;
                try {
                    mSoundFile.WriteFile(outFile, startFrame, endFrame - startFrame);
                } catch (Exception e) {
                    if (outFile.exists()) {
                        outFile.delete();
                    }
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    Log.e("Ringdroid", "Error: Failed to create " + outPath);
                    Log.e("Ringdroid", writer.toString());
                    fallbackToWAV = true;
                }
                if (fallbackToWAV) {
                    outPath = makeRingtoneFilename(title, ".wav");
                    outFile = new File(outPath);
                    try {
                        mSoundFile.WriteWAVFile(outFile, startFrame, endFrame - startFrame);
                    } catch (Exception e) {
                        if (outFile.exists()) {
                            outFile.delete();
                        }
                        Log.e("Ringdroid", "Error: Failed to create " + outPath, e);

                        // If the second attempt also fails, nothing is registered and croppedMusic
                        // is not added to the list.
                        return;
                    }
                }

                try {
                    // Re-reading the written file with a listener that always continues checks
                    // that it decodes; a failure returns before registration.
                    SoundFile.ProgressListener listener = new SoundFile.ProgressListener() {
                        public boolean reportProgress(double frac) {
                            // Do nothing
                            return true;
                        }
                    };
                    SoundFile.create(Uri.fromFile(outFile), listener,getContext());
                } catch (final Exception e) {
                    e.printStackTrace();
                    return;
                }
                // Registration sets croppedMusic.name and path before the object is added to the
                // shared list.
                afterSavingRingtone(title, outPath, duration);
              Constants.getInstance().croppedMusics.add(croppedMusic);

            }

            @Override
            public void onFinish() {
                // Waits 500 ms before closing the dialog, which also pauses music and may show an
                // ad.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                },500);

            }
        };
        new AsyncHelper(ringtoneTask);
    }

    /**
     * Builds a path under the external cache directory in media/audio/music/, falling back to the
     * cache root if that folder cannot be created. Only letters and digits of the title are kept,
     * so "Cropped My Song!" becomes "CroppedMySong". Suffixes 1 to 99 are tried after the bare
     * name ("CroppedMySong.wav", "CroppedMySong1.wav", ...), and the first path that cannot be
     * opened for reading is returned; if all 100 exist, null is returned.
     */
    private String makeRingtoneFilename(CharSequence title, String extension) {
        String subDir;

        String externalRootDir = mContext.getExternalCacheDir().getPath();
        if (!externalRootDir.endsWith("/")) {
            externalRootDir += "/";
        }
        subDir = "media/audio/music/";
        String parentDir = externalRootDir + subDir;

        File parentDirFile = new File(parentDir);

        // The mkdirs result is not checked; isDirectory decides whether the folder is usable.
        parentDirFile.mkdirs();
        if (!parentDirFile.isDirectory()) {
            parentDir = externalRootDir;
        }


        String filename = "";

        for (int i = 0; i < title.length(); i++) {
            if (Character.isLetterOrDigit(title.charAt(i))) {
                filename += title.charAt(i);
            }
        }

        String path = null;
        // Try the name with some increasing integer suffix until we hit a non-existent file.
        int num = 0;
        while (num < 100) {
            String testPath;
            if (num > 0) {
                testPath = parentDir + filename + num + extension;
            } else {
                testPath = parentDir + filename + extension;
            }
            try {
                RandomAccessFile f = new RandomAccessFile(new File(testPath), "r");

                f.close();
            } catch (Exception e) {
                // Good, the file didn't exist.
                path = testPath;
                break;
            }
            num++;
        }


        return path;
    }

    /**
     * Describes the written file to MediaStore as music, not as a ringtone, notification or alarm,
     * with the app name as artist and the MIME type chosen from the extension.
     */
    private void afterSavingRingtone(CharSequence title, String outPath, int duration) {
        File outFile = new File(outPath);
        long fileSize = outFile.length();

        String mimeType;
    if (outPath.endsWith(".m4a")) {
            mimeType = "audio/mp4a-latm";
        } else if (outPath.endsWith(".wav")) {
            mimeType = "audio/wav";
        } else {
            // There's no other type of file we'd make currently, so this should
            // never happen.
            mimeType = "audio/mpeg";
        }

        String artist = UIApplication.getApplicationName(mContext);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, outPath);
        values.put(MediaStore.MediaColumns.TITLE, title.toString());
        // Renames the cropped item to the saved title, such as "Cropped My Song".
        croppedMusic.name = title.toString();
        values.put(MediaStore.MediaColumns.SIZE, fileSize);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        // getContentUriForPath chooses the audio content URI for the storage volume that holds
        // outPath.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(outPath);
        // Any exception from the insert or from reading the returned Uri is ignored, so a failed
        // insert does not stop the save.
        try {
            Uri newUri = mContext.getContentResolver().insert(uri, values);
            croppedMusic.path = newUri.getPath();
        } catch (Exception e) {

        }

        // After the insert attempt, path is set to the file path on disk whether or not the insert
        // succeeded.
        croppedMusic.path = outPath;

    }
}
