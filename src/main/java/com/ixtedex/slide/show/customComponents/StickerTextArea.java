/*
 * Keeps an ordered list of bitmap items, each with a centre and a uniform scale, draws them in
 * list order, and lets touch move or resize one item. addImage derives a new item's first scale
 * and position from the area's size and appends it, so the newest item is drawn on top.
 * onTouchEvent hit-tests from the last item backwards, keeps the picked item in touched until the
 * gesture ends, and switches between dragging and pinch scaling by how many fingers are down.
 * Picking an item also marks the sticker as the editor's last selection.
 */
package com.ixtedex.slide.show.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixtedex.slide.show.UIApplication;
import com.ixtedex.slide.show.activity.EditorActivity;

import java.util.ArrayList;

/**
 * The layer over the editor preview that holds stickers (type 1) and texts (type 2). One finger
 * drags the touched item, two fingers scale it.
 */
public class StickerTextArea extends View {

    /**
     * One sticker or text: its bitmap, its centre in view pixels and its scale.
     */
    public static class StickerItem {
        public Bitmap bitmap;
        float x;
        float y;
        float scale;

        /**
         * Hit test against the item's scaled box around its centre: a 200 by 100 bitmap at scale
         * 0.5 accepts points within 50 pixels across and 25 pixels down of (x, y).
         */
        boolean contains(float px, float py) {
            return Math.abs(px - x) <= bitmap.getWidth() * scale / 2f
                    && Math.abs(py - y) <= bitmap.getHeight() * scale / 2f;
        }
    }

    /**
     * When positive, these sizes place new items; otherwise the view's laid-out size is used.
     */
    public int myWidth, myHeight;
    private final ArrayList<StickerItem> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for every item in onDraw; setScale clears whatever the previous item left in it.
     */
    private final Matrix matrix = new Matrix();
    /**
     * The item under the current gesture, or null when the gesture started on empty space or has
     * ended.
     */
    private StickerItem touched;
    /**
     * lastX and lastY are the previous drag point; startSpacing and startScale are the finger
     * distance and the item's scale when the second finger came down, and a startSpacing of 0
     * means no pinch is active.
     */
    private float lastX, lastY, startSpacing, startScale;

    public StickerTextArea(Context context) {
        super(context);
    }

    public StickerTextArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerTextArea(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addImage(int drawableId, int type, Integer position) {
        // When the resource can't be decoded, nothing is added.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableId);
        if (bitmap != null)
            addImage(bitmap, type, position);
    }

    /**
     * A sticker goes to the centre at a third of the area's width. A text keeps the size it had
     * on the full-width keyboard screen (at most 90% of the width), centred vertically and placed
     * left, centre or right by position 0, 1 or 2.
     */
    public void addImage(Bitmap bitmap, int type, Integer position) {
        // Falls back to the laid-out size, which is 0 before layout, so an early call gives a zero
        // scale and a corner position.
        int w = myWidth > 0 ? myWidth : getWidth();
        int h = myHeight > 0 ? myHeight : getHeight();
        StickerItem item = new StickerItem();
        item.bitmap = bitmap;
        if (type == 2) {
            // With w 900 and a text bitmap 1200 wide, the scale is 0.9 × 900 / 1200 = 0.675; with
            // UIApplication.WIDTH 1080 the cap is 900 / 1080 ≈ 0.83, so 0.675 stays.
            item.scale = 0.9f * w / bitmap.getWidth();
            if (UIApplication.WIDTH > 0)
                item.scale = Math.min(item.scale, w / (float) UIApplication.WIDTH);
        } else
            item.scale = w / 3f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Half the scaled width keeps a side-placed item's edge at 5% of the width: with w 900 and
        // half 200, position 0 centres at 45 + 200 = 245 and position 2 at 855 − 200 = 655.
        float half = bitmap.getWidth() * item.scale / 2f;
        item.x = w / 2f;
        if (position != null && position == 0)
            item.x = w * 0.05f + half;
        else if (position != null && position == 2)
            item.x = w * 0.95f - half;
        item.y = h / 2f;
        // Appended last, so the new item is drawn above the others and is picked first on touch.
        items.add(item);
        invalidate();
    }

    public int getNumOfImages() {
        return items.size();
    }

    public StickerItem getLastImage() {
        // Null when there are no items.
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    public void removeLastImage() {
        if (!items.isEmpty())
            items.remove(items.size() - 1);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (StickerItem item : items) {
            matrix.setScale(item.scale, item.scale);
            // The translation puts the scaled bitmap's top-left corner half its scaled size before
            // the centre, so (x, y) stays the middle of the drawn image.
            matrix.postTranslate(item.x - item.bitmap.getWidth() * item.scale / 2f,
                    item.y - item.bitmap.getHeight() * item.scale / 2f);
            canvas.drawBitmap(item.bitmap, matrix, paint);
        }
    }

    private static float spacing(MotionEvent event) {
        // Distance between the first two pointers; callers only use it while at least two are
        // down.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /**
     * Touches that miss every item return false, so they reach the views below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touched = null;
                // Walking from the end picks the topmost item when items overlap.
                for (int i = items.size() - 1; i >= 0 && touched == null; i--) {
                    if (items.get(i).contains(event.getX(), event.getY()))
                        touched = items.get(i);
                }
                if (touched == null)
                    return false;
                EditorActivity.LAST_SELECTED = EditorActivity.STICKER;
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third finger leaves the pinch values
                // unchanged.
                if (touched != null && event.getPointerCount() == 2) {
                    startSpacing = spacing(event);
                    startScale = touched.scale;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Dragging goes on with the finger that stays down.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                // Ending the pinch makes the next move drag, and moving the last point to the
                // remaining finger stops the item from jumping by the gap between the fingers.
                startSpacing = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touched == null)
                    break;
                if (event.getPointerCount() >= 2 && startSpacing > 0) {
                    // With startScale 0.5 and the fingers going from 100 to 150 pixels apart, the
                    // scale becomes 0.75; it never drops below 0.05.
                    touched.scale = Math.max(0.05f, startScale * spacing(event) / startSpacing);
                } else {
                    // The drag follows pointer 0 by its change since the last event.
                    touched.x += event.getX() - lastX;
                    touched.y += event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touched = null;
                break;
        }
        // True while an item is held, so the rest of the gesture keeps coming here instead of to
        // the views below.
        return touched != null;
    }
}
