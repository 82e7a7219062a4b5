// Stands in for the outside gallery-picker library com.example.webelinxgallerylib (not available):
// a small working replacement.
package com.example.webelinxgallerylib.controllers;

import android.content.Context;

import com.example.webelinxgallerylib.data.ButtonSetup;
import com.example.webelinxgallerylib.data.Type;
import com.example.webelinxgallerylib.fragments.GalleryFragment;
import com.example.webelinxgallerylib.fragments.GalleryListener;

/**
 * Sets up a GalleryFragment. The selector, the folder list, the native ad and the done button are
 * parts this stand-in does not draw (the callers turn them off, and ads never show).
 */
public class GalleryBuilder {

    private int multiSelect = 1;

    public GalleryBuilder with(Context context) {
        return this;
    }

    public GalleryBuilder showSelector(boolean show) {
        return this;
    }

    public GalleryBuilder setNativeAdId(String nativeAdId) {
        return this;
    }

    /** The most items the user may select at once. */
    public GalleryBuilder setMultiSelect(int maxItems) {
        multiSelect = maxItems;
        return this;
    }

    public GalleryBuilder setButtonSetup(ButtonSetup buttonSetup) {
        return this;
    }

    /** Only Type.IMAGE exists here: the fragment lists MediaStore.Images. */
    public GalleryBuilder setType(Type type) {
        return this;
    }

    public GalleryBuilder showFolders(boolean show) {
        return this;
    }

    public GalleryFragment createGalleryFragment(GalleryListener listener) {
        return GalleryFragment.newInstance(multiSelect, listener);
    }
}
