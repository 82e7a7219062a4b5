// Stands in for the outside gallery-picker library com.example.webelinxgallerylib (not available):
// a small working replacement.
package com.example.webelinxgallerylib.data;

/**
 * An image row of MediaStore.Images. Two items are equal when their ids are.
 */
public class MediaStoreImage extends UniversalItem {

    private final long id;

    public MediaStoreImage(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaStoreImage && ((MediaStoreImage) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
