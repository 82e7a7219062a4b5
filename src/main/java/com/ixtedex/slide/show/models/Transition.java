package com.ixtedex.slide.show.models;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The change from one slide to the next. drawFrame is shared: the previous slide fills the
 * canvas and the next one is drawn over it, either through a growing shape (getShape) or as
 * pieces moved or stretched into place (getPieces), at an alpha (getAlpha). Subclasses give only
 * the part that differs.
 */
public abstract class Transition extends SlideshowElement {

    protected static final RectF FULL = new RectF(0, 0, 1, 1);

    /**
     * Length in milliseconds.
     */
    public float duration = Slideshow.getInstance().getTransitionDuration();
    /**
     * Its case in EditorActivity.getTransition and its position in TransitionsAdapter.
     */
    public int indexOfTransition;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    protected Transition(int indexOfTransition) {
        this.indexOfTransition = indexOfTransition;
    }

    /**
     * Draws one frame, from previous (progress 0) to next (progress 1), over the whole canvas.
     */
    public void drawFrame(Canvas canvas, Bitmap previous, Bitmap next, float progress) {
        float p = Math.max(0f, Math.min(1f, progress));
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        paint.setAlpha(255);
        canvas.drawBitmap(previous, null, new Rect(0, 0, w, h), paint);
        paint.setAlpha(getAlpha(p));
        Path shape = getShape();
        if (shape != null) {
            // The shape's inner radius is 1, so at progress 1 it holds the whole canvas.
            float radius = p * ((float) Math.hypot(w, h) / 2f + 2f);
            Matrix m = new Matrix();
            m.setScale(radius, radius);
            m.postTranslate(w / 2f, h / 2f);
            Path mask = new Path();
            shape.transform(m, mask);
            canvas.save();
            canvas.clipPath(mask);
            canvas.drawBitmap(next, null, new Rect(0, 0, w, h), paint);
            canvas.restore();
            return;
        }
        RectF[] pieces = getPieces(p);
        for (int i = 0; i + 1 < pieces.length; i += 2) {
            RectF s = pieces[i];
            RectF d = pieces[i + 1];
            Rect src = new Rect(Math.round(s.left * next.getWidth()), Math.round(s.top * next.getHeight()),
                    Math.round(s.right * next.getWidth()), Math.round(s.bottom * next.getHeight()));
            if (src.isEmpty() || d.width() <= 0 || d.height() <= 0) continue;
            canvas.drawBitmap(next, src, new RectF(d.left * w, d.top * h, d.right * w, d.bottom * h), paint);
        }
    }

    /**
     * The mask through which the next slide shows, centred on 0,0 with no point of its edge
     * nearer than 1; null when the slide is drawn in pieces instead.
     */
    protected Path getShape() {
        return null;
    }

    /**
     * Pairs of rectangles in fractions of the slide: a part of the next slide and where it is
     * drawn at progress p. The default draws it whole.
     */
    protected RectF[] getPieces(float p) {
        return new RectF[]{FULL, FULL};
    }

    protected int getAlpha(float p) {
        return 255;
    }

    /**
     * A closed polygon through the given x,y pairs.
     */
    protected static Path polygon(float... xy) {
        Path path = new Path();
        path.moveTo(xy[0], xy[1]);
        for (int i = 2; i + 1 < xy.length; i += 2) {
            path.lineTo(xy[i], xy[i + 1]);
        }
        path.close();
        return path;
    }

    /**
     * A regular polygon, or a star when inner > 0, with points at radius outer.
     */
    protected static Path regular(int points, float outer, float inner, float startDegrees) {
        int corners = inner > 0 ? points * 2 : points;
        float[] xy = new float[corners * 2];
        for (int i = 0; i < corners; i++) {
            double a = Math.toRadians(startDegrees + 360.0 * i / corners);
            float r = inner > 0 && i % 2 == 1 ? inner : outer;
            xy[i * 2] = (float) (r * Math.cos(a));
            xy[i * 2 + 1] = (float) (r * Math.sin(a));
        }
        return polygon(xy);
    }

    /**
     * The whole next slide offset by dx, dy (fractions of the frame).
     */
    protected static RectF[] moved(float dx, float dy) {
        return new RectF[]{FULL, new RectF(dx, dy, 1 + dx, 1 + dy)};
    }

    /**
     * The next slide in two halves that slide in from opposite sides: top and bottom halves
     * moving sideways (side true), or left and right halves moving up and down. direction 1: the
     * first half moves right or down, -1: left or up.
     */
    protected static RectF[] halves(float p, boolean side, int direction) {
        float d = (1 - p) * direction;
        RectF first = side ? new RectF(0, 0, 1, 0.5f) : new RectF(0, 0, 0.5f, 1);
        RectF second = side ? new RectF(0, 0.5f, 1, 1) : new RectF(0.5f, 0, 1, 1);
        return new RectF[]{first, shift(first, side ? -d : 0, side ? 0 : -d),
                second, shift(second, side ? d : 0, side ? 0 : d)};
    }

    /**
     * A 4x4 grid whose cells fill with the next slide, each growing from one edge (top or left
     * for even cells, the opposite edge for odd ones) in height (vertical) or in width.
     */
    protected static RectF[] cells(float p, boolean vertical) {
        int n = 4;
        RectF[] pieces = new RectF[n * n * 2];
        for (int r = 0; r < n; r++) {
            for (int c = 0; c < n; c++) {
                RectF cell = new RectF(c / (float) n, r / (float) n, (c + 1) / (float) n, (r + 1) / (float) n);
                boolean even = (r + c) % 2 == 0;
                float grown = p / n;
                if (vertical) {
                    if (even) cell.bottom = cell.top + grown;
                    else cell.top = cell.bottom - grown;
                } else {
                    if (even) cell.right = cell.left + grown;
                    else cell.left = cell.right - grown;
                }
                pieces[(r * n + c) * 2] = cell;
                pieces[(r * n + c) * 2 + 1] = cell;
            }
        }
        return pieces;
    }

    private static RectF shift(RectF r, float dx, float dy) {
        return new RectF(r.left + dx, r.top + dy, r.right + dx, r.bottom + dy);
    }

    @Override
    public void recycle() {
    }
}
