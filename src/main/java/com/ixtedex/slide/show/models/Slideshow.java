package com.ixtedex.slide.show.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import com.ixtedex.slide.show.adapters.SlideshowAdapter;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * The slideshow being edited: its elements (image, transition, image, ..., image), durations and
 * the preview playback, which runs on the main thread.
 */
public class Slideshow {

    public static final float DEFAULT_IMAGE_DURATION = 3000f;
    public static final int DEFAULT_TRANSITION_DURATION = 1000;
    private static final long FRAME_MS = 40;

    private static Slideshow instance;

    public ArrayList<SlideshowElement> elements = new ArrayList<>();
    public int elementsCount;
    public boolean isPlaying;
    public Bitmap overAllImage;
    public ArrayList<Bitmap> bitmapsToSave = new ArrayList<>();
    public ArrayList<Transition> mTransitions = new ArrayList<>();
    public ArrayList<GPUImageFilter> filters = new ArrayList<>();
    /**
     * Milliseconds.
     */
    public int transitionDuration = DEFAULT_TRANSITION_DURATION;
    private float imageDuration = DEFAULT_IMAGE_DURATION;
    /**
     * Milliseconds from the show's beginning to the slide that the last start began at.
     */
    public float startTime;

    private ISlideshowListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView view;
    private Bitmap frame;
    private int index;
    private int lastIndex;
    private boolean wholeShow;
    private long segmentStart;

    public static synchronized Slideshow getInstance() {
        if (instance == null) {
            instance = new Slideshow();
        }
        return instance;
    }

    public float getImageDuration() {
        return imageDuration;
    }

    public void setImageDuration(float imageDuration) {
        this.imageDuration = imageDuration;
    }

    public int getTransitionDuration() {
        return transitionDuration;
    }

    public void setTransitionDuration(int transitionDuration) {
        this.transitionDuration = transitionDuration;
    }

    public void setListener(ISlideshowListener listener) {
        this.listener = listener;
    }

    public synchronized void initFilters(Context context) {
        if (filters.isEmpty()) {
            filters.add(new GPUImageSepiaFilter());
            filters.add(new GPUImageGrayscaleFilter());
            filters.add(new GPUImageContrastFilter(2f));
            filters.add(new GPUImageColorInvertFilter());
            filters.add(new GPUImagePosterizeFilter());
            filters.add(new GPUImageVignetteFilter());
        }
    }

    /**
     * Plays from the selected slide to the end, then shows the first slide again and calls
     * onPreviewStopped.
     */
    public void start(ImageView imageView) {
        start(imageView, SlideshowAdapter.currentSelected);
    }

    /**
     * Plays from the given slide to the end, like start; startTime tells the song where that is.
     */
    public void start(ImageView imageView, int from) {
        if (from < 0 || from >= elements.size()) from = 0;
        if (from > 0 && !(elements.get(from) instanceof ImagePreview)) from--;
        startTime = 0;
        for (int i = 0; i < from; i++) startTime += lengthOf(elements.get(i));
        play(imageView, from, elements.size() - 1, true);
    }

    /**
     * Plays the given transition of the slideshow between its two slides, then stops on the
     * second one.
     */
    public void playOnlyTransition(Transition transition, ImageView imageView) {
        int i = elements.indexOf(transition);
        if (i > 0 && i < elements.size() - 1) {
            play(imageView, i, i, false);
        }
    }

    public void stop() {
        isPlaying = false;
        handler.removeCallbacks(tick);
    }

    public void clearSlideshow() {
        stop();
        elements.clear();
        elementsCount = 0;
        bitmapsToSave.clear();
        mTransitions.clear();
        overAllImage = null;
        imageDuration = DEFAULT_IMAGE_DURATION;
        transitionDuration = DEFAULT_TRANSITION_DURATION;
        SlideshowAdapter.currentSelected = 0;
    }

    private void play(ImageView imageView, int from, int to, boolean wholeShow) {
        stop();
        if (imageView == null || elements.isEmpty()) return;
        view = imageView;
        index = from;
        lastIndex = to;
        this.wholeShow = wholeShow;
        isPlaying = true;
        segmentStart = SystemClock.uptimeMillis();
        if (elements.get(index) instanceof ImagePreview) {
            view.setImageBitmap(((ImagePreview) elements.get(index)).bitmap);
        }
        tick.run();
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!isPlaying) return;
            if (index >= elements.size()) {
                finish();
                return;
            }
            long t = SystemClock.uptimeMillis() - segmentStart;
            SlideshowElement element = elements.get(index);
            float length = lengthOf(element);
            while (t >= length) {
                t -= length;
                segmentStart += length;
                index++;
                if (index > lastIndex || index >= elements.size()) {
                    finish();
                    return;
                }
                element = elements.get(index);
                length = lengthOf(element);
                if (element instanceof ImagePreview) {
                    view.setImageBitmap(((ImagePreview) element).bitmap);
                    if (listener != null) listener.onSlideChanged(index);
                }
            }
            if (element instanceof Transition) {
                drawTransition((Transition) element, index, t / length);
            }
            handler.postDelayed(this, FRAME_MS);
        }
    };

    private float lengthOf(SlideshowElement element) {
        return element instanceof Transition ? ((Transition) element).duration : imageDuration;
    }

    private void drawTransition(Transition transition, int i, float progress) {
        Bitmap previous = ((ImagePreview) elements.get(i - 1)).bitmap;
        Bitmap next = ((ImagePreview) elements.get(i + 1)).bitmap;
        if (frame == null || frame.getWidth() != next.getWidth() || frame.getHeight() != next.getHeight()) {
            frame = Bitmap.createBitmap(next.getWidth(), next.getHeight(), Bitmap.Config.ARGB_8888);
        }
        transition.drawFrame(new Canvas(frame), previous, next, progress);
        view.setImageBitmap(frame);
    }

    private void finish() {
        stop();
        if (wholeShow) {
            SlideshowElement first = elements.isEmpty() ? null : elements.get(0);
            if (first instanceof ImagePreview) {
                view.setImageBitmap(((ImagePreview) first).bitmap);
                if (listener != null) listener.onSlideChanged(0);
            }
        } else if (lastIndex + 1 < elements.size()) {
            view.setImageBitmap(((ImagePreview) elements.get(lastIndex + 1)).bitmap);
        }
        if (listener != null) listener.onPreviewStopped();
    }

    public interface ISlideshowListener {
        void onPreviewStopped();

        void onSlideChanged(int position);
    }
}
