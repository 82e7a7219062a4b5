// Stands in for the outside gallery-picker library com.example.webelinxgallerylib (not available):
// a small working replacement.
package com.example.webelinxgallerylib.data;

/**
 * What the gallery lists. IMAGE lists MediaStore.Images.
 */
public enum Type {
    IMAGE
}
