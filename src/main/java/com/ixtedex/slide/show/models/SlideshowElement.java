package com.ixtedex.slide.show.models;

/**
 * One entry of the slideshow: a slide (ImagePreview) or the transition between two slides.
 */
public abstract class SlideshowElement {

    /**
     * Frees the bitmaps the element holds; called when it leaves the slideshow.
     */
    public abstract void recycle();
}
