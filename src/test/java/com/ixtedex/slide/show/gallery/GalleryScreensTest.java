/*
 * Exercises the two gallery screens, the new-slideshow gallery and the photo chooser, over the
 * four images MediaProvider serves, with the limit lowered to 3. Tapping a grid cell selects it
 * into the footer, and closing a footer thumbnail or tapping the cell again removes it. The
 * screen's button passes the picks on as the "result" string list, the gallery by starting the
 * editor and the chooser as its activity result. The static helpers are shared with
 * EditorPhotosTest.
 */
package com.ixtedex.slide.show.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.UIApplication;
import com.ixtedex.slide.show.activity.ChoosePhotoActivity;
import com.ixtedex.slide.show.activity.EditorActivity;
import com.ixtedex.slide.show.activity.NewGalleryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GalleryScreensTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        MediaProvider.install(tmp.getRoot(), 4, 64, 48);
        // Lowered so the fourth pick hits the limit; tearDown puts back the default.
        UIApplication.maxNumOfImages = 3;
    }

    @After
    public void tearDown() {
        UIApplication.maxNumOfImages = 30;
    }

    static <T extends Activity> T start(Class<T> c, boolean granted) {
        // Storage permission is granted before the activity is created; when granted is false it
        // stays denied for the denial test.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        T a = Robolectric.buildActivity(c).setup().get();
        idle();
        return a;
    }

    static void idle() {
        // Past the screens' one-second guard against double taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static void tap(Activity a, int position) {
        idle();  // lays out the grid after a change
        // The grid is the first child of the gallery container.
        RecyclerView grid = (RecyclerView) ((ViewGroup) a.findViewById(R.id.galleryContainer)).getChildAt(0);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static String lastAlert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns the message text of the newest dialog only while it is showing, else null, so a
        // dismissed alert does not count.
        return d != null && d.isShowing() ? ((TextView) d.findViewById(android.R.id.message)).getText().toString() : null;
    }

    @Test
    public void newGalleryPicksImagesIntoFooterAndStartsEditor() {
        NewGalleryActivity a = start(NewGalleryActivity.class, true);
        ViewGroup footer = a.findViewById(R.id.footer);
        RecyclerView grid = (RecyclerView) ((ViewGroup) a.findViewById(R.id.galleryContainer)).getChildAt(0);
        assertEquals(4, grid.getAdapter().getItemCount());

        a.findViewById(R.id.createVideo).performClick();
        assertEquals(a.getString(R.string.no_images), lastAlert());
        // The no-images alert is dismissed so that lastAlert later sees only fresh dialogs.
        ShadowDialog.getLatestDialog().dismiss();

        tap(a, 0);
        tap(a, 1);
        assertEquals(2, footer.getChildCount());
        ((ViewGroup) footer.getChildAt(0)).findViewById(R.id.close_btn).performClick();
        assertEquals(1, footer.getChildCount());
        a.findViewById(R.id.createVideo).performClick();
        Intent editor = shadowOf(a).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Arrays.asList(MediaProvider.uri(2)), editor.getStringArrayListExtra("result"));
        // Starting the editor clears the footer.
        assertEquals(0, footer.getChildCount());

        // Back from the editor the gallery starts afresh, up to the limit.
        shadowOf(a).receiveResult(editor, Activity.RESULT_CANCELED, null);
        tap(a, 0);
        tap(a, 1);
        tap(a, 2);
        tap(a, 3);
        // After three picks the fourth tap is refused with the alert and the footer stays at the
        // limit.
        assertEquals(a.getString(R.string.too_many_images), lastAlert());
        assertEquals(3, footer.getChildCount());
    }

    @Test
    public void footerAndResultFollowTheGalleryAfterThumbnailRemoved() {
        // The same steps must give the same result on both screens.
        for (Class<? extends Activity> c : Arrays.asList(NewGalleryActivity.class, ChoosePhotoActivity.class)) {
            Activity a = start(c, true);
            ViewGroup footer = a.findViewById(R.id.footer);
            tap(a, 0);
            tap(a, 1);
            // Closing the first thumbnail drops id 1; position 2 then adds id 3, leaving two.
            footer.getChildAt(0).findViewById(R.id.close_btn).performClick();
            tap(a, 2);
            assertEquals(c.getSimpleName(), 2, footer.getChildCount());
            tap(a, 3);
            tap(a, 3); // deselected in the gallery
            assertEquals(c.getSimpleName(), 2, footer.getChildCount());
            boolean gallery = a instanceof NewGalleryActivity;
            a.findViewById(gallery ? R.id.createVideo : R.id.done).performClick();
            // The gallery sends its picks in the intent that starts the editor; the chooser puts
            // them in its result intent.
            Intent out = gallery ? shadowOf(a).getNextStartedActivity() : shadowOf(a).getResultIntent();
            // Picks stay in selection order: ids 2 and 3.
            assertEquals(c.getSimpleName(), Arrays.asList(MediaProvider.uri(2), MediaProvider.uri(3)), out.getStringArrayListExtra("result"));
        }
    }

    @Test
    public void galleryScreensCloseWhenPermissionDenied() {
        for (Class<? extends Activity> c : Arrays.asList(NewGalleryActivity.class, ChoosePhotoActivity.class)) {
            Activity a = start(c, false);
            // A denial for request code 123 is delivered directly, and the screen must then
            // finish.
            a.onRequestPermissionsResult(123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_DENIED});
            assertTrue(c.getSimpleName(), a.isFinishing());
        }
    }
}
