package com.ixtedex.slide.show;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.ixtedex.slide.show.activity.EditorActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Opens the editor as NewGalleryActivity does, with the picked photos under "result", and waits
 * until it has loaded them.
 */
public final class EditorStart {

    /**
     * One solid-colour PNG photo of width x height per colour, written into dir.
     */
    public static ArrayList<String> photos(File dir, int width, int height, int... colors) throws Exception {
        ArrayList<String> photos = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            File f = new File(dir, "photo" + i + ".png");
            Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            b.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            photos.add(Uri.fromFile(f).toString());
        }
        return photos;
    }

    public static EditorActivity open(ArrayList<String> photos) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putStringArrayListExtra("result", photos);
        final EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        editor.onWindowFocusChanged(true);
        waitFor(() -> editor.findViewById(R.id.progressContainer).getVisibility() == View.GONE);
        return editor;
    }

    /**
     * Runs the main looper until the condition holds, for 5 s at most.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
