package com.brareno.ui.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The title bar of the white-label screens (pp_white_base_screen): shows the screen's title.
 */
public class PPWhiteTitle extends TextView {

	public PPWhiteTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setText(String title) {
		super.setText(title);
	}
}
