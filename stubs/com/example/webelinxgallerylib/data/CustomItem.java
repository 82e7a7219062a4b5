// Stands in for the outside gallery-picker library com.example.webelinxgallerylib (not available):
// a small working replacement.
package com.example.webelinxgallerylib.data;

/**
 * An extra item a caller may add to the gallery; this stand-in lists none.
 */
public class CustomItem extends UniversalItem {
}
