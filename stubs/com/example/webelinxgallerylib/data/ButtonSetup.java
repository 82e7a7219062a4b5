// Stands in for the outside gallery-picker library com.example.webelinxgallerylib (not available):
// a small working replacement.
package com.example.webelinxgallerylib.data;

import android.graphics.Typeface;

/**
 * Looks of the gallery's own "done" button. The callers hide it (show false), and this stand-in
 * draws no such button.
 */
public class ButtonSetup {

    public final boolean show;
    public final boolean rounded;
    public final String text;
    public final int color;
    public final Typeface typeface;

    public ButtonSetup(boolean show, boolean rounded, String text, int color, Typeface typeface) {
        this.show = show;
        this.rounded = rounded;
        this.text = text;
        this.color = color;
        this.typeface = typeface;
    }
}
