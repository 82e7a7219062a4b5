/*
 * Shows a dialog for picking background music for the slideshow, with a native ad area below the
 * list. MusicAdapter lists the tracks and remembers which one is selected. Its device-music
 * callback asks the host EditorActivity for storage permission and then opens the system audio
 * picker. Done stores the selected track in the shared Constants singleton and hands it to
 * MusicController. A track that comes from assets is first copied to the external cache folder,
 * and only then is the dialog dismissed. Every dismiss pauses the music.
 */
package com.ixtedex.slide.show.dialogs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.show.MasterActivity;
import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.activity.EditorActivity;
import com.ixtedex.slide.show.adapters.MusicAdapter;
import com.ixtedex.slide.show.helpers.Constants;
import com.ixtedex.slide.show.helpers.MusicController;
import com.ixtedex.slide.show.helpers.ToSDCardMover;
import com.ixtedex.slide.show.models.music.MusicFromAssets;

import java.io.File;

public class MusicDialog extends NativeDialog {

    /**
     * The same activity that NativeDialog keeps in its own field of this name; code in this class
     * reads this copy.
     */
    Activity mActivity;
    private ImageView done;
    private RecyclerView musicList;
    private RelativeLayout nativeContainerR;
    MusicAdapter mAdapter;

    /**
     * Must run after setContentView; before that the lookups find no views.
     */
    private void findViews() {
        done = findViewById(R.id.done);
        musicList = findViewById(R.id.musicList);
        nativeContainerR = findViewById(R.id.nativeContainerR);
    }

    public MusicDialog(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_music);
        findViews();
        // Row taps do nothing here; the adapter tracks the selection itself, and Done reads it
        // through getMusicFileBySelectedItem.
        mAdapter = new MusicAdapter(mActivity, new MusicAdapter.ListViewClickListener() {
            @Override
            public void listViewClickListener(View v, final int position) {

            }

            @Override
            public void requestMusicFromDevice() {
                ((EditorActivity)mActivity).checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 122, mActivity.getString(R.string.permission_storage), mActivity.getString(R.string.no_storage_permission), new MasterActivity.IPermissionInterface() {
                    @Override
                    public void permissionAllowed() {
                        // The picked document comes back to the activity's onActivityResult under
                        // request code 27, not to this dialog.
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("audio/*");
                        mActivity.startActivityForResult(intent, 27);
                    }

                    @Override
                    public void permissionDenied() {

                    }
                });
            }
        });
        musicList.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        musicList.setAdapter(mAdapter);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in the shared Constants instance so that other code can read the current
                // track after the dialog closes.
                Constants.getInstance().currentMusic = mAdapter.getMusicFileBySelectedItem();
                if(Constants.getInstance().currentMusic instanceof MusicFromAssets) {
                    // Asset music is copied to the cache folder before it can be played
                    ToSDCardMover toSDCardMover = new ToSDCardMover(mActivity, ((MusicFromAssets) Constants.getInstance().currentMusic).nameInAsset);
                    // The copy runs on the thread pool; the dialog stays open until the completion
                    // callback below fires.
                    toSDCardMover.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                    toSDCardMover.setTaskCompleteListener(new ToSDCardMover.TaskCompleteListener() {
                        @Override
                        public void onLoadFromAssetsComplete(String pathToResource) {
                            // The path is rebuilt as the cache folder plus the asset's name, the
                            // same folder that getCacheFolderPath returns.
                            Constants.getInstance().currentMusic.path = getCacheFolderPath(mActivity) + "/" + ((MusicFromAssets) Constants.getInstance().currentMusic).nameInAsset;
                            MusicController.getInstance().setMusicFile(Constants.getInstance().currentMusic);
                            dismiss();
                        }
                    });
                } else {
                    // Tracks that are not from assets already carry a usable path, so they go to
                    // the controller at once.
                    MusicController.getInstance().setMusicFile(Constants.getInstance().currentMusic);
                    dismiss();
                }
            }
        });
        showNative(findViewById(R.id.guideline5), nativeContainerR);
    }

    public void refresh() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void dismiss() {
        // The base dismiss may show an interstitial; the pause comes after it, so leaving by Done
        // or by Back both stop any preview playback.
        super.dismiss();
        MusicController.getInstance().pauseMusic();
    }

    /**
     * Returns the app's external cache directory, creating it if it is missing. Any exception,
     * including the one thrown when getExternalCacheDir returns null, is swallowed, and the result
     * is then null.
     */
    public static @Nullable
    String getCacheFolderPath(Context context) {
        String absolutePath = null;
        File externalCacheDir = context.getExternalCacheDir();
        try {
            if (!externalCacheDir.exists()) {
                externalCacheDir.mkdirs();
            }
            absolutePath = externalCacheDir.getAbsolutePath();
        } catch (Exception ignore) {
        }
        return absolutePath;
    }
}
