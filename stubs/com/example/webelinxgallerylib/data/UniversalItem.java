// Stands in for the outside gallery-picker library com.example.webelinxgallerylib (not available):
// a small working replacement.
package com.example.webelinxgallerylib.data;

/**
 * An item the gallery can list and select.
 */
public abstract class UniversalItem {
}
