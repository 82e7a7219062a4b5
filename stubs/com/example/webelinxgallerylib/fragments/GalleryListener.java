// Stands in for the outside gallery-picker library com.example.webelinxgallerylib (not available):
// a small working replacement.
package com.example.webelinxgallerylib.fragments;

import com.example.webelinxgallerylib.data.CustomItem;
import com.example.webelinxgallerylib.data.UniversalItem;

import java.util.ArrayList;

/**
 * What the gallery tells its host.
 */
public interface GalleryListener {

    /** The whole selection, in tap order, after every change. */
    void selectedImagesChanges(ArrayList<UniversalItem> list);

    /** A tap would have selected more than the multi-select limit. */
    void maxSelectionReached();

    void selectionDone(ArrayList<UniversalItem> list);

    void customItemSelected(CustomItem customItem);

    void singleImageSelected(UniversalItem universalItem);
}
