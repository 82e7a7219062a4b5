/*
 * Checks how the editor loads photos, both at start from a list of URIs and later through the add
 * button and the photo chooser. Photos are decoded, downscaled and turned upright from EXIF, and
 * they are set between transitions, while ones that can't be read are dropped. The slideshow
 * singleton and the image limit are static, so tearDown puts them back after each test.
 */
package com.ixtedex.slide.show.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.show.EditorStart;
import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.UIApplication;
import com.ixtedex.slide.show.activity.ChoosePhotoActivity;
import com.ixtedex.slide.show.activity.EditorActivity;
import com.ixtedex.slide.show.models.ImagePreview;
import com.ixtedex.slide.show.models.Slideshow;
import com.ixtedex.slide.show.models.SlideshowElement;
import com.ixtedex.slide.show.models.Transition;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EditorPhotosTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Restores the default limit that a test lowered.
        UIApplication.maxNumOfImages = 30;
        Slideshow.getInstance().stop();
        Slideshow.getInstance().elements.clear();
    }

    private static EditorActivity open(String... photos) throws Exception {
        // Copies the varargs into the ArrayList that EditorStart.open takes.
        return EditorStart.open(new ArrayList<>(Arrays.asList(photos)));
    }

    private static Bitmap photo(int i) {
        // nativeBitmap holds the decoded photo whose size the test checks.
        return ((ImagePreview) Slideshow.getInstance().elements.get(i)).nativeBitmap;
    }

    @Test
    public void startDecodesPicksUprightAndSkipsFailures() throws Exception {
        File big = MediaProvider.save(tmp.newFile("big.png"), 1600, 1200, Bitmap.CompressFormat.PNG);
        File turned = MediaProvider.save(tmp.newFile("turned.jpg"), 400, 200, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(turned.getPath());
        // The rotate-90 orientation must make the 400x200 file come out 200x400.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();

        // The middle URI names a file that does not exist.
        open(Uri.fromFile(big).toString(), Uri.fromFile(new File(tmp.getRoot(), "gone.png")).toString(),
                Uri.fromFile(turned).toString());

        ArrayList<SlideshowElement> e = Slideshow.getInstance().elements;
        // The missing photo is dropped, leaving photo, transition, photo.
        assertEquals(3, e.size());
        assertTrue(e.get(1) instanceof Transition);
        // Halved while it stays at least (scale + 0.5) * 200 = 300 px on each side (mdpi).
        assertEquals(Arrays.asList(400, 300), Arrays.asList(photo(0).getWidth(), photo(0).getHeight()));
        // The first photo went 1600x1200 to 800x600 to 400x300 and stopped before 200x150; the
        // turned one is upright at 200x400 and not halved, as 100x200 would fall under 300.
        assertEquals(Arrays.asList(200, 400), Arrays.asList(photo(2).getWidth(), photo(2).getHeight()));
    }

    @Test
    public void addButtonAppendsChosenPhotosWithinFreePlaces() throws Exception {
        // Four 64x48 images with ids 1 to 4 are served in grid order, so grid position p is id p +
        // 1.
        MediaProvider.install(tmp.getRoot(), 4, 64, 48);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A limit of 3 with one photo already open leaves two free places.
        UIApplication.maxNumOfImages = 3;
        EditorActivity a = open(MediaProvider.uri(1));

        RecyclerView slides = a.findViewById(R.id.footerList);
        // The last footer item opens the photo chooser for a result.
        slides.findViewHolderForAdapterPosition(slides.getAdapter().getItemCount() - 1).itemView.performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        ChoosePhotoActivity c = Robolectric.buildActivity(ChoosePhotoActivity.class, pick).setup().get();
        // Positions 3 and 1 pick ids 4 and 2; position 2 exceeds the two free places and raises
        // the alert.
        GalleryScreensTest.tap(c, 3);
        GalleryScreensTest.tap(c, 1);
        GalleryScreensTest.tap(c, 2);
        assertEquals(c.getString(R.string.too_many_images), GalleryScreensTest.lastAlert());
        c.findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());

        Intent result = shadowOf(c).getResultIntent();
        // Id 9 is beyond the provider's four files, so opening it throws.
        result.getStringArrayListExtra("result").add(MediaProvider.uri(9)); // a photo that fails to decode
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, result);
        EditorStart.waitFor(() -> a.findViewById(R.id.progressContainer).getVisibility() == View.GONE);
        ArrayList<SlideshowElement> e = Slideshow.getInstance().elements;
        // Ids 4 and 2 follow the first photo in pick order, each after a transition, and id 9 is
        // dropped.
        assertEquals(5, e.size());
        assertTrue(e.get(1) instanceof Transition && e.get(3) instanceof Transition);
        assertEquals(Uri.parse(MediaProvider.uri(4)), ((ImagePreview) e.get(2)).uri);
        assertEquals(Uri.parse(MediaProvider.uri(2)), ((ImagePreview) e.get(4)).uri);
        // 64 px is too small to be halved, so the photo keeps its width.
        assertEquals(64, photo(4).getWidth());
    }
}
