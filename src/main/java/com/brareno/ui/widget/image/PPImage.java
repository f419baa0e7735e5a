package com.brareno.ui.widget.image;

import android.graphics.drawable.BitmapDrawable;

/**
 * An image of a list row: the drawable to show now; the callback gets the final one once it is loaded.
 */
public interface PPImage {
    BitmapDrawable getIcon(PPImageCallback callback);
}
