/*
 * Drives the slideshow editor under Robolectric to check how filters, crop backgrounds and scaling
 * land on the rendered slide bitmaps, and also tests the blur and colour-fill helpers directly.
 * Each test starts from an editor holding two plain white 200x100 photos, so any colour read back
 * comes from a filter tint or a background choice. ShadowGPUImage stands in for the GPU, so a
 * filtered white pixel takes exactly the tint that applyFilter returns. The helpers click through
 * dialogs, then drain the main looper and wait for the progress overlay, because the editor
 * renders slides asynchronously.
 */
package com.ixtedex.slide.show.filters;

import static com.ixtedex.slide.show.EditorStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.show.EditorStart;
import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.activity.EditorActivity;
import com.ixtedex.slide.show.adapters.SlideshowAdapter;
import com.ixtedex.slide.show.models.BackgroundImage;
import com.ixtedex.slide.show.models.ImagePreview;
import com.ixtedex.slide.show.models.Slideshow;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGPUImage.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class FiltersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private EditorActivity a;

    @Before
    public void openEditorWithTwoWhitePhotos() throws Exception {
        // The selection is static and would otherwise carry over from an earlier test; at 0,
        // single-photo edits act on the first slide.
        SlideshowAdapter.currentSelected = 0;
        // Slides alternate photo and transition, so the two photos sit at element indices 0 and 2,
        // which are the indices px reads.
        a = EditorStart.open(EditorStart.photos(tmp.getRoot(), 200, 100, Color.WHITE, Color.WHITE));
        assertTrue(((RecyclerView) a.findViewById(R.id.footerList)).getAdapter() != null);
        a.findViewById(R.id.edit).performClick();
    }

    @Test
    public void filterGoesToThisPhotoOrAllAndCancelKeepsSlides() throws Exception {
        int t1 = applyFilter(1, R.id.thisPhoto);
        // White multiplied by the tint gives the tint, so both a point inside the fitted photo and
        // one in the background band above it must read t1, while the second photo stays white.
        assertColor(t1, px(0, 512, 512));
        assertColor(t1, px(0, 512, 40));
        assertColor(Color.WHITE, px(2, 512, 512));

        int t2 = applyFilter(2, R.id.allPhotos);
        assertColor(t2, px(0, 512, 512));
        assertColor(t2, px(2, 512, 512));

        // Cancel in the scope dialog must leave both slides with filter 2's tint.
        applyFilter(3, R.id.cancel);
        assertColor(t2, px(0, 512, 512));
        assertColor(t2, px(2, 512, 512));
    }

    @Test
    public void backgroundAndScaleToThisSlideBackgroundToAllAndCloseRestores() throws Exception {
        String[] colors = a.getResources().getStringArray(R.array.bg_colors);
        Dialog d = openCrop(2, colors);
        // Spreads two fingers around x 160 from 180 px apart to 360 px apart, enlarging the photo
        // in the crop preview.
        pinch(d.findViewById(R.id.imagePreview));
        d.findViewById(R.id.done).performClick();
        answer(R.id.thisPhoto);
        // Parsed from the same resource array the crop list shows, so the expected colour matches
        // the picked entry.
        int red = Color.parseColor(colors[2]);
        // Fitted, the 200x100 photo spans y 256..768; at 1.5 times it spans y 128..896.
        assertColor(red, px(0, 512, 40));
        assertColor(Color.WHITE, px(0, 512, 200));
        assertColor(Color.WHITE, px(2, 512, 40));

        int blue = Color.parseColor(colors[3]);
        d = openCrop(3, colors);
        d.findViewById(R.id.done).performClick();
        answer(R.id.allPhotos);
        // Copied into a final local so the lambda can read it.
        final Dialog saving = d;
        waitFor(() -> !saving.isShowing());
        // Applying to all recolours both backgrounds but keeps slide 0's scale: y 200 stays inside
        // its 128..896 photo, while on unscaled slide 2, whose photo spans 256..768, y 200 is
        // background and turns blue.
        assertColor(blue, px(0, 512, 40));
        assertColor(Color.WHITE, px(0, 512, 200));
        assertColor(blue, px(2, 512, 40));
        assertColor(blue, px(2, 512, 200));

        d = openCrop(4, colors);
        // Close discards the pick of colour 4, so slide 0 keeps blue and its scale.
        d.findViewById(R.id.close).performClick();
        idle();
        assertColor(blue, px(0, 512, 40));
        assertColor(Color.WHITE, px(0, 512, 200));
    }

    @Test
    public void doneForAllWithoutAPickKeepsTheBlur() throws Exception {
        // Done with no background chosen, applied to all, must leave slide 2's blurred background
        // white, since it is the blur of a white photo.
        a.findViewById(R.id.crop).performClick();
        final Dialog d = latest();
        // Window focus is delivered by hand; the background list gets its adapter some time
        // afterwards, so the test waits for it.
        d.onWindowFocusChanged(true);
        waitFor(() -> ((RecyclerView) d.findViewById(R.id.cropBackGroundList)).getAdapter() != null);
        d.findViewById(R.id.done).performClick();
        answer(R.id.allPhotos);
        waitFor(() -> !d.isShowing());
        assertColor(Color.WHITE, px(2, 512, 40));
    }

    @Test
    public void blurSoftensEdgesOnlyAndColourFills() {
        Bitmap p = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        p.eraseColor(Color.BLACK);
        Canvas c = new Canvas(p);
        // Only the bottom-right quadrant turns white, giving one vertical and one horizontal
        // black-white edge at 50.
        c.clipRect(50, 50, 100, 100);
        c.drawColor(Color.WHITE);
        Bitmap blur = BackgroundImage.blurImage(a, p, 10);
        assertEquals(100, blur.getWidth());
        assertEquals(100, blur.getHeight());
        // These corners lie more than 40 px from the edge, beyond radius 10, so they keep their
        // colour; pixels right on the edge mix to a red value between 80 and 180.
        assertColor(Color.BLACK, blur.getPixel(2, 2));
        assertColor(Color.WHITE, blur.getPixel(97, 97));
        int across = Color.red(blur.getPixel(50, 90));
        int down = Color.red(blur.getPixel(90, 50));
        assertTrue(across > 80 && across < 180 && down > 80 && down < 180);
        // The source pixel just left of the edge is still black, so the blur is not written into
        // the input.
        assertColor(Color.BLACK, p.getPixel(49, 90));

        Bitmap fill = new BackgroundImage(0).getBitmapByColor(p, 0xFF1E88E5);
        assertEquals(100, fill.getWidth());
        assertColor(0xFF1E88E5, fill.getPixel(0, 0));
        assertColor(0xFF1E88E5, fill.getPixel(99, 99));
    }

    /**
     * Opens the filter dialog, clicks the filter at adapter position index and answers the scope
     * dialog, then returns the tint of the filter at the same index of the slideshow's filter
     * list, so list position and list index must match.
     */
    private int applyFilter(int index, int answerId) throws Exception {
        a.findViewById(R.id.addFilters).performClick();
        RecyclerView list = latest().findViewById(R.id.filterList);
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
        answer(answerId);
        return ShadowGPUImage.tint(Slideshow.getInstance().filters.get(index));
    }

    private Dialog openCrop(int color, String[] colors) throws Exception {
        a.findViewById(R.id.crop).performClick();
        final Dialog d = latest();
        d.onWindowFocusChanged(true);
        final RecyclerView list = d.findViewById(R.id.cropBackGroundList);
        waitFor(() -> list.getAdapter() != null);
        idle();
        int nFilters = Slideshow.getInstance().filters.size();
        // The background list holds one leading item, then one per filter, then the colours, so
        // colour k sits at 1 + nFilters + k; scrolling there first makes its view holder exist.
        list.scrollToPosition(1 + nFilters + color);
        idle();
        list.findViewHolderForAdapterPosition(1 + nFilters + color).itemView.performClick();
        return d;
    }

    /**
     * Clicks a button in the newest dialog, then waits until the progress overlay is no longer
     * visible so slide bitmaps are final before pixels are read.
     */
    private void answer(int id) throws Exception {
        latest().findViewById(id).performClick();
        idle();
        waitFor(() -> a.findViewById(R.id.progressContainer).getVisibility() != View.VISIBLE);
    }

    private static void pinch(View v) {
        float[] halves = {120, 150, 180};
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 90));
        // POINTER_DOWN with pointer index 1 in the index bits adds the second finger.
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, 90));
        for (float h : halves)
            v.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 2, h));
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, 180));
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 180));
    }

    /** Fingers at 160 +- half on the line y = 160. */
    private static MotionEvent touch(int action, int n, float half) {
        // Pointer ids run 0..n-1 with coordinates at the same index; the event is built at time 0
        // with unit precision.
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = 160 + (i == 0 ? -half : half);
            pc[i].y = 160;
        }
        return MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /**
     * Drains the looper first so a dialog posted by the last click is showing before it is
     * fetched.
     */
    private static Dialog latest() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static int px(int slide, int x, int y) {
        // The index must point at a photo element, as the cast requires.
        return ((ImagePreview) Slideshow.getInstance().elements.get(slide)).bitmap.getPixel(x, y);
    }

    private static void assertColor(int expected, int actual) {
        // Compares the four 8-bit channels from the low byte up (blue, green, red, alpha) and lets
        // each differ by 2, so 0xFF1E88E5 matches 0xFF1F87E5.
        for (int s = 0; s < 32; s += 8)
            assertTrue(Integer.toHexString(actual) + " not " + Integer.toHexString(expected), Math.abs((expected >> s & 0xFF) - (actual >> s & 0xFF)) <= 2);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

}
