/*
 * Wraps an App as a list row item. The icon is built from the given drawable and the app's image
 * URL for the requested size type. The app title is the top text, and a last-played line is the
 * bottom text when a login date exists.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.internal.model.App;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPUrlImage;

public class PPGameItem implements PPCommonBaseItem {
	final PPImage icon;
	final App app;

	public PPGameItem(App app, BitmapDrawable bd, int imageSizeType) {
		this.icon = new PPUrlImage(bd, bd, app.getImageUrl(imageSizeType));
		this.app = app;
	}

	@Override
	public PPImage getIcon() {
		return icon;
	}

	@Override
	public CharSequence getTopString() {
		return app.getAppTitle();
	}

	@Override
	public CharSequence getBottomString(Context context) {
		// With no login date this returns null, so the row gets no bottom text.
		if (app.getLoginDt() != null)
			return context.getString(R.string.pp_lastplayed, Utility.getLastPlayedTxt(app.getLoginDt()));
		return null;
	}

	public App getApp() {
		return app;
	}
}
