/*
 * Row data read by PPCommonAdapter: an icon, a top text and a Context-dependent bottom text, each
 * hidden when null.
 */
package com.brareno.ui.widget;

import android.content.Context;

import com.brareno.ui.widget.image.PPImage;

public interface PPCommonBaseItem {

    PPImage getIcon();

    CharSequence getTopString();

    CharSequence getBottomString(Context context);
}
