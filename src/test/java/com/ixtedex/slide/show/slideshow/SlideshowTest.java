/*
 * Checks the editor's preview playback, the edits made in its footer list, the durations chosen in
 * settings, and how each transition is drawn. open() loads 64x64 single-colour photos, which start
 * playing at once; tests then read the shared Slideshow, whose elements alternate image and
 * transition, and tearDown clears it. Time moves only when the main looper is idled, so idle(ms)
 * steps playback by an exact amount. shown and kind sample what the preview displays, and slides
 * lists the photo colours while asserting the alternation. The transition test needs no activity:
 * it draws frames straight onto bitmaps.
 */
package com.ixtedex.slide.show.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.show.EditorStart;
import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.activity.EditorActivity;
import com.ixtedex.slide.show.adapters.SlideshowAdapter;
import com.ixtedex.slide.show.helpers.DragAndDrop.SimpleItemTouchHelperCallback;
import com.ixtedex.slide.show.models.ImagePreview;
import com.ixtedex.slide.show.models.Slideshow;
import com.ixtedex.slide.show.models.Transition;
import com.ixtedex.slide.show.models.transitions.*;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by open(); every view lookup goes through this activity.
     */
    private EditorActivity a;

    @After
    public void tearDown() {
        Slideshow.getInstance().clearSlideshow();
    }

    private void open(int... colors) throws Exception {
        a = EditorStart.open(EditorStart.photos(tmp.getRoot(), 64, 64, colors));
        assertTrue(Slideshow.getInstance().isPlaying);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        // A zero-length idle runs tasks that are already due without moving the clock.
        idle(0);
    }

    private void clickItem(int list, int position) {
        // Idling first lets the list lay out, so the view holder at that position exists.
        idle(0);
        ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(0);
    }

    /** A finger pressed and lifted at the middle of the view, through the window that shows it. */
    private static void tap(View window, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The view's centre in window coordinates, where the touch is delivered.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and, 50 ms later, up, sent through the window, so the touch is hit-tested the way a
        // finger's would be, unlike performClick.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    private static List<Object> elements() {
        // A copy, so a snapshot taken before an edit does not change with the list.
        return new ArrayList<>(Slideshow.getInstance().elements);
    }

    /** Colour of each slide in order; fails unless images and transitions alternate. */
    private static List<Integer> slides() {
        List<Integer> colours = new ArrayList<>();
        List<Object> e = elements();
        for (int i = 0; i < e.size(); i++) {
            assertEquals(i % 2 == 0, e.get(i) instanceof ImagePreview);
            // Sampling at (512, 512) shows that stored slides are larger than the 64-pixel photos;
            // a smaller bitmap would throw here.
            if (i % 2 == 0) colours.add(((ImagePreview) e.get(i)).bitmap.getPixel(512, 512));
        }
        return colours;
    }

    /** 0: all first colour, 1: all second, 2: a mix. */
    private static int kind(Bitmap b, int first, int second) {
        int firsts = 0, seconds = 0;
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                // Samples the centres of an 8x8 grid: on a 1024-pixel width the x values are 64,
                // 192 and so on up to 960.
                int p = b.getPixel((2 * x + 1) * b.getWidth() / 16, (2 * y + 1) * b.getHeight() / 16);
                if (p == first) firsts++;
                if (p == second) seconds++;
            }
        }
        // All 64 samples must match for 0 or 1; any mismatch counts as a mix.
        return firsts == 64 ? 0 : seconds == 64 ? 1 : 2;
    }

    private Bitmap shown() {
        ViewGroup preview = a.findViewById(R.id.preview);
        // The last child is drawn on top, so it is the image the user sees.
        ImageView view = (ImageView) preview.getChildAt(preview.getChildCount() - 1);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void previewPlaysThroughTransitionFollowsListAndPauses() throws Exception {
        open(Color.RED, Color.BLUE);
        StringBuilder seen = new StringBuilder();
        int selectedWhenBlue = -1;
        // Samples every 40 ms over 4.4 s, appending the kind only when it changes.
        for (int t = 0; t < 4400; t += 40) {
            int k = kind(shown(), Color.RED, Color.BLUE);
            if (seen.length() == 0 || seen.charAt(seen.length() - 1) != (char) ('0' + k)) seen.append(k);
            if (k == 1) selectedWhenBlue = SlideshowAdapter.currentSelected;
            idle(40);
        }
        // Red, then a mix during the transition, then blue, with no return to an earlier state.
        assertEquals("021", seen.toString());
        // While blue shows, the footer selects position 2, the second photo.
        assertEquals(2, selectedWhenBlue);
        idle(3000);
        // Three seconds later playback has ended on its own and the selection is back at the first
        // item.
        assertFalse(Slideshow.getInstance().isPlaying);
        assertEquals(0, SlideshowAdapter.currentSelected);

        click(R.id.playPauseButton);
        assertTrue(Slideshow.getInstance().isPlaying);
        idle(3500);
        click(R.id.playPauseButton);
        assertFalse(Slideshow.getInstance().isPlaying);
        // After a pause the frame stays the same through 5 s of idle time, and the selection does
        // not move.
        int frame = kind(shown(), Color.RED, Color.BLUE);
        idle(5000);
        assertEquals(frame, kind(shown(), Color.RED, Color.BLUE));
        assertEquals(0, SlideshowAdapter.currentSelected);
    }

    @Test
    public void listEditsKeepSlidesAndTransitionsAlternating() throws Exception {
        open(Color.RED, Color.GREEN, Color.BLUE);
        click(R.id.playPauseButton);
        List<Object> before = elements();
        RecyclerView list = a.findViewById(R.id.footerList);
        // Six footer items, one more than the five slideshow elements.
        assertEquals(6, list.getAdapter().getItemCount());
        // Moving item 0 onto 2 swaps the first two photos, while the transitions at 1 and 3 remain
        // the same objects.
        new SimpleItemTouchHelperCallback((SlideshowAdapter) list.getAdapter()).onMove(list,
                list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(2));
        assertEquals(Arrays.asList(Color.GREEN, Color.RED, Color.BLUE), slides());
        assertEquals(before.get(1), elements().get(1));
        assertEquals(before.get(3), elements().get(3));

        clickItem(R.id.footerList, 3);
        // Position 3 of the transitions list is FadeInTransition, matching its indexOfTransition
        // in the last test.
        clickItem(R.id.transitionsList, 3);
        assertTrue(elements().get(3) instanceof FadeInTransition);
        click(R.id.applyToAll);
        assertTrue(elements().get(1) instanceof FadeInTransition);
        // Apply-to-all gives the other slot the same kind of transition as a separate object, not
        // a shared one.
        assertNotEquals(elements().get(1), elements().get(3));
        Set<Integer> picked = new HashSet<>();
        // Ten random rounds over both transition slots must produce more than two distinct kinds;
        // the photos stay in order.
        for (int i = 0; i < 10; i++) {
            click(R.id.random);
            for (int s = 1; s < 5; s += 2) picked.add(((Transition) elements().get(s)).indexOfTransition);
        }
        assertTrue(picked.size() > 2);
        assertEquals(Arrays.asList(Color.GREEN, Color.RED, Color.BLUE), slides());

        clickItem(R.id.footerList, 2);
        // Element 3 is the transition after the photo being deleted; afterwards it sits at 1, so
        // the transition before the deleted photo is the one removed.
        Object kept = elements().get(3);
        click(R.id.delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View window = dialog.getWindow().getDecorView();
        // The delete dialog fills the activity's window and shows a preview with height.
        assertEquals(a.getWindow().getDecorView().getWidth(), window.getWidth());
        assertEquals(a.getWindow().getDecorView().getHeight(), window.getHeight());
        assertTrue(dialog.findViewById(R.id.preview).getHeight() > 0);
        float dp = a.getResources().getDisplayMetrics().density;
        for (int id : new int[]{R.id.cancel, R.id.delete}) {
            View button = dialog.findViewById(id);
            // Both buttons are at least 48 dp in each direction.
            assertTrue(button.getHeight() >= 48 * dp && button.getWidth() >= 48 * dp);
        }
        // A real touch on delete dismisses the dialog and leaves green and blue.
        tap(window, dialog.findViewById(R.id.delete));
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(Color.GREEN, Color.BLUE), slides());
        assertEquals(kept, elements().get(1));
    }

    @Test
    public void settingsDurationsAreUsedByThePreview() throws Exception {
        open(Color.RED, Color.BLUE);
        click(R.id.settings);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(a.getWindow().getDecorView().getWidth(), dialog.getWindow().getDecorView().getWidth());
        SeekBar bar = dialog.findViewById(R.id.seekBarDuration);
        // Full duration with the Twitter option chosen must be capped below the bar's maximum.
        bar.setProgress(bar.getMax());
        dialog.findViewById(R.id.twitter).performClick();
        idle(1000);
        dialog.findViewById(R.id.done).performClick();
        // Capped for Twitter: two slides and a transition in 30 s at most.
        assertEquals(30000, Slideshow.getInstance().getImageDuration() * 2 + Slideshow.getInstance().getTransitionDuration(), 1);
        idle(1000);
        click(R.id.settings);
        dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBarDuration)).setProgress(9999);
        ((SeekBar) dialog.findViewById(R.id.seekBarTransition)).setProgress(1);
        idle(1000);
        dialog.findViewById(R.id.done).performClick();
        idle(0);
        // 12 s in all: a 0.1 s transition and two slides of 5.95 s.
        assertEquals(100f, ((Transition) elements().get(1)).duration, 0f);
        // The new durations leave the preview playing.
        assertTrue(Slideshow.getInstance().isPlaying);
        idle(5000);
        // At 5 s the first slide still shows; by 6.1 s, past its 5.95 s, the selection is at
        // position 2.
        assertEquals(0, SlideshowAdapter.currentSelected);
        idle(1100);
        assertEquals(2, SlideshowAdapter.currentSelected);
    }

    @Test
    public void eachTransitionGoesFromPreviousToNextInItsOwnWay() {
        Transition[] all = {new CircleTransition(), new DiamondTransition(), new DoubleTopToBottomTransition(),
                new FadeInTransition(), new HeartTransition(), new HexagonTransition(), new RightToLeftTransition(),
                new DoubleRightToLeftTransition(), new LeftToRightTransition(), new DoubleLeftToRightTransition(),
                new SquareTransition(), new StarTransition(), new SunTransition(), new TriangleTransition(),
                new BottomToTopTransition(), new DoubleBottomToTopTransition(), new BookOpenBottomToTopTransition(),
                new BookOpenLeftToRightTransition(), new BookOpenRightToLeftTransition(),
                new BookOpenTopToBottomTransition(), new VerticalGridTransition(), new HorizontalGridTransition()};
        Bitmap red = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        Bitmap next = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        int[] want = new int[96 * 96];
        // Four quadrants of the next image: blue where x and y are both below 48 or both at least
        // 48, green elsewhere; pixel 0 is blue, pixel 50 at (50, 0) green.
        for (int j = 0; j < want.length; j++) want[j] = (j % 96 < 48) == (j / 96 < 48) ? Color.BLUE : Color.GREEN;
        next.setPixels(want, 0, 96, 0, 0, 96, 96);
        Set<String> middles = new HashSet<>();
        for (int i = 0; i < all.length; i++) {
            // Array order must equal each transition's indexOfTransition.
            assertEquals(i, all[i].indexOfTransition);
            for (float p : new float[]{0, 1, 0.4f}) {
                Bitmap frame = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
                all[i].drawFrame(new Canvas(frame), red, next, p);
                int[] px = new int[96 * 96];
                frame.getPixels(px, 0, 96, 0, 0, 96, 96);
                StringBuilder key = new StringBuilder();
                // Each pixel becomes r, b or g, or m for any other colour; the string is the
                // frame's fingerprint.
                for (int c : px) key.append(c == Color.RED ? 'r' : c == Color.BLUE ? 'b' : c == Color.GREEN ? 'g' : 'm');
                // Progress 0 must show only red, and progress 1 must match the next image exactly.
                if (p == 0) assertTrue(i + " at 0", key.toString().replace("r", "").isEmpty());
                else if (p == 1) assertTrue(i + " at 1", Arrays.equals(want, px));
                else assertTrue(i + " is its own mix", middles.add(key.toString())
                        && !key.toString().replace("r", "").isEmpty() && key.toString().matches(".*[rm].*"));
            }
        }
    }
}
