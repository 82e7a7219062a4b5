/*
 * Robolectric tests that work the editor's decoration tools through their real buttons and dialogs
 * and check the drawn pixels. They cover the six-sticker limit, typed text returned from
 * KeyboardActivity, frames, dragging and deleting stickers, and the overlay built on done. Each
 * test opens a fresh editor on two 300 by 200 green photos. The static LAST_SELECTED is reset
 * first because the tests change it. tearDown stops the Slideshow singleton and clears its
 * elements so nothing leaks into the next test.
 */
package com.ixtedex.slide.show.decor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.petarljubic.keyboardcontroller.KeyboardController;
import com.ixtedex.slide.show.EditorStart;
import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.activity.EditorActivity;
import com.ixtedex.slide.show.activity.KeyboardActivity;
import com.ixtedex.slide.show.customComponents.StickerTextArea;
import com.ixtedex.slide.show.helpers.Constants;
import com.ixtedex.slide.show.models.Slideshow;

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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DecorationsTest {

    /**
     * ARGB values the tests expect: RED at sticker 0's centre, BLUE from sticker 3, PINK on frame
     * 2's border.
     */
    private static final int RED = 0xFFE53935, BLUE = 0xFF1E88E5, PINK = 0xFFD81B60;

    /**
     * Holds the photo PNGs for one test and is deleted after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private EditorActivity editor;
    private StickerTextArea area;

    @Before
    public void openEditor() throws Exception {
        EditorActivity.LAST_SELECTED = EditorActivity.IMAGE;
        editor = EditorStart.open(EditorStart.photos(tmp.getRoot(), 300, 200, Color.GREEN, Color.GREEN));
        area = editor.findViewById(R.id.stickerTextArea);
    }

    @After
    public void tearDown() {
        // Drains queued main-looper work before the singleton is stopped.
        shadowOf(Looper.getMainLooper()).idle();
        Slideshow.getInstance().stop();
        Slideshow.getInstance().elements.clear();
    }

    /** Clicks a view; idling lets ButterKnife's click debouncer take the next click. */
    private void click(int id) {
        editor.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a dialog from the edit panel and taps its item at position. */
    private void pick(int button, int position) {
        click(button);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        RecyclerView list = d.findViewById(R.id.decorList);
        // findViewHolderForAdapterPosition returns null for a position not laid out, so the
        // position must be on screen.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        assertFalse(d.isShowing());
    }

    /**
     * Needs a laid-out view: a zero width or height makes createBitmap throw.
     */
    private static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private void touch(int action, float x, float y) {
        // Coordinates are in the area's own space; both event times are 0.
        area.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private Intent typeAndCheck(String text) {
        // The addText click started KeyboardActivity for a result. Its intent builds the keyboard
        // here and is returned so the test can feed back a result.
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        Activity kb = Robolectric.buildActivity(KeyboardActivity.class, started).setup().get();
        KeyboardController controller = kb.findViewById(R.id.keyboardController);
        controller.hiddenEdit.setText(text);
        // Outline colour: the colour-type switch, then the red swatch.
        controller.textOptionsContainer.getChildAt(4).performClick();
        ((ViewGroup) controller.textLayout.getChildAt(1)).getChildAt(2).performClick();
        kb.findViewById(R.id.check).performClick();
        // Lets up to 250 ms of delayed keyboard work run before the finish check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(kb.isFinishing());
        return started;
    }

    @Test
    public void pickedStickerIsDrawnAndLimitIsSix() {
        pick(R.id.addSticker, 0);
        assertEquals(1, area.getNumOfImages());
        // The first sticker lands centred in the area.
        assertEquals(RED, draw(area).getPixel(area.getWidth() / 2, area.getHeight() / 2));
        for (int i = 1; i < 6; i++)
            pick(R.id.addSticker, i);
        assertEquals(6, area.getNumOfImages());

        // At six stickers, addSticker opens no new dialog and addText starts no activity; only the
        // max_stickers toast appears.
        Dialog last = ShadowDialog.getLatestDialog();
        click(R.id.addSticker);
        assertSame(last, ShadowDialog.getLatestDialog());
        click(R.id.addText);
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(editor.getString(R.string.max_stickers), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typedTextComesBackCroppedAndEmptyTextAddsNothing() {
        click(R.id.addText);
        // Empty text stores options but no bitmap, and the OK result then adds nothing.
        Intent started = typeAndCheck("");
        assertNotNull(Constants.getInstance().mTextOptions);
        assertNull(Constants.getInstance().currentTextBitmap);
        shadowOf(editor).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(0, area.getNumOfImages());

        click(R.id.addText);
        // The keyboard is started with request code 28.
        assertEquals(28, shadowOf(editor).peekNextStartedActivityForResult().requestCode);
        started = typeAndCheck("Hi");
        Bitmap text = Constants.getInstance().currentTextBitmap;
        // Cropped to the text: its top row and its right column hold text pixels.
        boolean top = false, right = false;
        for (int x = 0; x < text.getWidth(); x++)
            top |= Color.alpha(text.getPixel(x, 0)) > 0;
        for (int y = 0; y < text.getHeight(); y++)
            right |= Color.alpha(text.getPixel(text.getWidth() - 1, y)) > 0;
        assertTrue(top && right);
        // Both strongly red pixels from the red outline and pure white pixels must appear.
        boolean red = false, white = false;
        for (int x = 0; x < text.getWidth(); x++)
            for (int y = 0; y < text.getHeight(); y++) {
                int c = text.getPixel(x, y);
                red |= Color.red(c) > 200 && Color.green(c) < 100 && Color.alpha(c) > 128;
                white |= c == Color.WHITE;
            }
        assertTrue(red && white);
        // Narrower than half the screen, confirming the bitmap was cropped rather than drawn full
        // width.
        assertTrue(text.getWidth() < RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels / 2);

        shadowOf(editor).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(1, area.getNumOfImages());
        // The area holds the very bitmap the keyboard produced, not a copy.
        assertSame(text, area.getLastImage().bitmap);
        Bitmap drawn = draw(area);
        // Counts non-transparent pixels along the middle row of the drawn area.
        int visible = 0;
        for (int x = 0; x < drawn.getWidth(); x++)
            visible += Color.alpha(drawn.getPixel(x, drawn.getHeight() / 2)) > 0 ? 1 : 0;
        assertTrue(visible > 0);
    }

    @Test
    public void frameIsShownAndCleared() {
        pick(R.id.addFrame, 2);
        ImageView frame = editor.findViewById(R.id.frame);
        Bitmap shown = draw(frame);
        assertEquals(PINK, shown.getPixel(2, 2));
        assertEquals(0, Color.alpha(shown.getPixel(frame.getWidth() / 2, frame.getHeight() / 2)));
        pick(R.id.addFrame, 0);
        assertNull(frame.getDrawable());
    }

    @Test
    public void touchedStickerIsDraggedAndNewestDeleted() {
        pick(R.id.addSticker, 0);
        pick(R.id.addSticker, 3);
        // Drags from the centre right by a sixth of the width. The test then expects BLUE 1.7
        // shifts right of centre and the mode switched to STICKER.
        float cx = area.getWidth() / 2f, cy = area.getHeight() / 2f, shift = area.getWidth() / 6f;
        touch(MotionEvent.ACTION_DOWN, cx, cy);
        touch(MotionEvent.ACTION_MOVE, cx + shift, cy);
        touch(MotionEvent.ACTION_UP, cx + shift, cy);
        assertEquals(EditorActivity.STICKER, EditorActivity.LAST_SELECTED);
        assertEquals(BLUE, draw(area).getPixel((int) (cx + 1.7f * shift), (int) cy));

        // Each delete needs the dialog's confirm. The count drops 2, 1, 0, and with none left the
        // mode returns to IMAGE.
        for (int left = 1; left >= 0; left--) {
            click(R.id.delete);
            ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(left, area.getNumOfImages());
        }
        assertEquals(EditorActivity.IMAGE, EditorActivity.LAST_SELECTED);
        assertEquals(0, Color.alpha(draw(area).getPixel((int) cx, (int) cy)));
    }

    @Test
    public void doneDrawsFrameStickerAndWatermarkIntoTheOverlay() throws Exception {
        // Done needs write permission. The wait then lasts until the progress view hides again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pick(R.id.addFrame, 2);
        pick(R.id.addSticker, 0);
        click(R.id.done);
        EditorStart.waitFor(() -> editor.findViewById(R.id.progressContainer).getVisibility() == View.GONE);
        Bitmap overlay = Slideshow.getInstance().overAllImage;
        assertEquals(PINK, overlay.getPixel(4, 4));
        assertEquals(RED, overlay.getPixel(512, 512));
        // The watermark sits in the bottom right corner, darkening the frame there.
        assertEquals(PINK, overlay.getPixel(740, 952));
        // PINK's red is 0xD8 = 216, so the watermark pixel must be opaque with red below 108.
        int mark = overlay.getPixel(772, 952);
        assertTrue(Color.alpha(mark) == 255 && Color.red(mark) < Color.red(PINK) / 2);
        // The two photos yield three saved slides, and each carries the pink frame at (4, 4).
        assertEquals(3, Slideshow.getInstance().bitmapsToSave.size());
        for (Bitmap slide : Slideshow.getInstance().bitmapsToSave)
            assertEquals(PINK, slide.getPixel(4, 4));
    }
}
