/*
 * Keeps the two thumbs as fractions 0..1 of [min, max] and turns them into whole seconds only when
 * they are read, so the selection does not depend on the view's width. A touch down picks the
 * nearer thumb, a move drags it without crossing the other, and a touch up plays the selected
 * span. The MediaPlayer for that is created on first use from music.originalUri. A main-looper
 * Handler tick every 50 ms repaints the playhead and stops playback once the position reaches the
 * selected end. stopAnimationSongPlay only pauses the player; it is released on detach.
 */
package com.ixtedex.slide.show.customComponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ixtedex.slide.show.models.music.CroppedMusic;

/**
 * Two thumbs over the whole seconds setRangeValues(min, max); the selected values come back in the
 * type of min. The track runs across the content width (the padding leaves room for the thumbs).
 * Releasing a thumb plays the selected span of the song given to setMusicFile, with a moving
 * playhead, and stops at its end.
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * 50 ms gives about 20 playhead repaints a second.
     */
    private static final long TICK_MS = 50;

    /**
     * Kept for its runtime type, which decides the boxed type that toValue returns.
     */
    private T absoluteMin;
    private double min, max;
    /**
     * Touch handling keeps normalizedMin <= normalizedMax.
     */
    private double normalizedMin = 0, normalizedMax = 1;
    private boolean draggingMax;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());

    private CroppedMusic music;
    private MediaPlayer player;
    /**
     * While true, onDraw draws the playhead.
     */
    private boolean playing;

    public RangeSeekBar(Context context) {
        super(context);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRangeValues(T minValue, T maxValue) {
        absoluteMin = minValue;
        min = minValue.doubleValue();
        max = maxValue.doubleValue();
        // New range values reset the selection to the whole range.
        normalizedMin = 0;
        normalizedMax = 1;
        invalidate();
    }

    public T getSelectedMinValue() {
        return toValue(normalizedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(normalizedMax);
    }

    /** The value at a fraction of the range, in whole seconds, in the type of the minimum. */
    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        // Rounds to whole seconds. With min 0, max 180 and 0.25, the result is 45. Integer and
        // Long get their own types, and any other type gets a Double.
        long seconds = Math.round(min + normalized * (max - min));
        if (absoluteMin instanceof Integer)
            return (T) Integer.valueOf((int) seconds);
        if (absoluteMin instanceof Long)
            return (T) Long.valueOf(seconds);
        return (T) Double.valueOf(seconds);
    }

    public void setMusicFile(CroppedMusic music) {
        this.music = music;
    }

    private float toX(double normalized) {
        // Maps a fraction onto the content width. With width 500 and padding 25 on each side, 0.5
        // gives 25 + 0.5 * 450 = 250.
        return (float) (getPaddingLeft() + normalized * (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private double toNormalized(float x) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Clamps to [0, 1]. Before layout, when the content width is not positive, every x gives
        // 0, which avoids dividing by zero.
        return width <= 0 ? 0 : Math.min(1, Math.max(0, (x - getPaddingLeft()) / (double) width));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        double n = toNormalized(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any span that is playing, so a new drag starts silent.
                stopAnimationSongPlay();
                // The nearer thumb follows the finger; when both sit together, the side decides.
                double toMin = Math.abs(n - normalizedMin), toMax = Math.abs(n - normalizedMax);
                // With both thumbs at 0.5, a touch at 0.6 takes the max thumb and a touch at 0.4
                // takes the min thumb.
                draggingMax = toMax < toMin || (toMax == toMin && n > normalizedMax);
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the touched point moves the thumb at once
            case MotionEvent.ACTION_MOVE:
                // Each thumb is clamped at the other, so they can meet but never cross.
                if (draggingMax)
                    normalizedMax = Math.max(n, normalizedMin);
                else
                    normalizedMin = Math.min(n, normalizedMax);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Only ACTION_UP starts playback; ACTION_CANCEL goes to super.
                playSelectedSpan();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Plays the song from the selected start and stops it at the selected end. */
    private void playSelectedSpan() {
        if (music == null || music.originalUri == null)
            return;
        try {
            // The player is built and prepared synchronously once, then reused for later spans.
            if (player == null) {
                player = new MediaPlayer();
                player.setDataSource(getContext(), music.originalUri);
                player.prepare();
            }
            // Converts the selected start from seconds to the milliseconds seekTo takes.
            player.seekTo(getSelectedMinValue().intValue() * 1000);
            player.start();
        } catch (Exception e) {
            // Any failure releases the player and clears it, so the next release of a thumb builds
            // a new one.
            Log.e("RangeSeekBar", "Cannot play " + music.originalUri, e);
            if (player != null)
                player.release();
            player = null;
            return;
        }
        playing = true;
        handler.postDelayed(tick, TICK_MS);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Stops when the player is no longer playing (for example at the end of the file) or
            // has reached the selected end in milliseconds.
            if (player == null || !player.isPlaying()
                    || player.getCurrentPosition() >= getSelectedMaxValue().intValue() * 1000) {
                stopAnimationSongPlay();
                return;
            }
            invalidate();
            handler.postDelayed(this, TICK_MS);
        }
    };

    /** Stops the span playback and its playhead. */
    public void stopAnimationSongPlay() {
        handler.removeCallbacks(tick);
        // Pausing keeps the prepared player, so the next span can seek it without loading the file
        // again.
        if (player != null && player.isPlaying())
            player.pause();
        playing = false;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // This view owns the player, so it releases it here, and a later playback builds a new
        // one.
        stopAnimationSongPlay();
        if (player != null)
            player.release();
        player = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() * 0.6f;
        // The thumb radius comes from the left padding, at least 8 px, times 0.8: a padding of 30
        // gives 24.
        float radius = Math.max(getPaddingLeft(), 8) * 0.8f;
        float left = toX(normalizedMin), right = toX(normalizedMax);
        paint.setStrokeWidth(radius / 2);
        paint.setColor(Color.GRAY);
        canvas.drawLine(toX(0), y, toX(1), y, paint);
        paint.setColor(Color.parseColor("#FF9800"));
        canvas.drawLine(left, y, right, y, paint);
        if (playing && player != null && max > min) {
            // The playhead fraction comes from the player's position. With min 0, max 200 and
            // 50000 ms, it is 0.25. The max > min check avoids dividing by zero.
            float x = toX((player.getCurrentPosition() / 1000.0 - min) / (max - min));
            paint.setColor(Color.parseColor("#D32F2F"));
            canvas.drawLine(x, y - radius * 1.5f, x, y + radius * 1.5f, paint);
        }
        paint.setColor(Color.WHITE);
        canvas.drawCircle(left, y, radius, paint);
        canvas.drawCircle(right, y, radius, paint);
        paint.setTextSize(radius * 1.3f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(formatSeconds(getSelectedMinValue()), left, y - radius * 1.8f, paint);
        canvas.drawText(formatSeconds(getSelectedMaxValue()), right, y - radius * 1.8f, paint);
    }

    private static String formatSeconds(Number seconds) {
        long s = seconds.longValue();
        // Formats as minutes:seconds with two-digit seconds: 125 gives "2:05".
        return s / 60 + ":" + (s % 60 < 10 ? "0" : "") + s % 60;
    }
}
