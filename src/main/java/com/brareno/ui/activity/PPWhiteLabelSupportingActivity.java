package com.brareno.ui.activity;

import android.app.Activity;

/**
 * A title screen that can be opened inside a white-label flow: only the flow's first screen closes back to the game.
 */
public abstract class PPWhiteLabelSupportingActivity extends PPTitleActivity {

	abstract boolean isTopOfWhiteLabeling();

	@Override
	protected void exit(Activity activity) {
		if (isTopOfWhiteLabeling()) {
			super.exit(activity);
		} else {
			activity.finish();
		}
	}
}
