/*
 * Copies one asset into the cache folder on a background thread and hands the copy's absolute path
 * to the listener on the main thread. setTaskCompleteListener must be called before the task
 * finishes, or the result is dropped.
 */
package com.ixtedex.slide.show.helpers;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.ixtedex.slide.show.dialogs.MusicDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies one file from assets into the cache folder (MusicDialog.getCacheFolderPath) so it can be
 * played from a path. The listener gets the copy's path, or null when the copy failed.
 */
public class ToSDCardMover extends AsyncTask<Void, Void, String> {

    private Activity mActivity;
    private String assetName;
    private TaskCompleteListener listener;

    public ToSDCardMover(Activity activity, String assetName) {
        mActivity = activity;
        this.assetName = assetName;
    }

    public void setTaskCompleteListener(TaskCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // No cache folder means no copy, and the listener receives null.
        String folder = MusicDialog.getCacheFolderPath(mActivity);
        if (folder == null)
            return null;
        // A file with the same name in the folder is overwritten.
        File out = new File(folder, assetName);
        byte[] buffer = new byte[8192];
        try (InputStream in = mActivity.getAssets().open(assetName);
             OutputStream os = new FileOutputStream(out)) {
            int n;
            // Copies in 8 KB chunks until read returns no more bytes.
            while ((n = in.read(buffer)) > 0)
                os.write(buffer, 0, n);
        } catch (Exception e) {
            Log.e("ToSDCardMover", "Cannot copy " + assetName, e);
            // A partly written file is deleted so no truncated copy stays behind.
            out.delete();
            return null;
        }
        return out.getAbsolutePath();
    }

    @Override
    protected void onPostExecute(String pathToResource) {
        // With no listener set, the result is dropped.
        if (listener != null)
            listener.onLoadFromAssetsComplete(pathToResource);
    }

    /**
     * Gets the copied file's path, or null when the copy failed.
     */
    public interface TaskCompleteListener {
        void onLoadFromAssetsComplete(String pathToResource);
    }
}
