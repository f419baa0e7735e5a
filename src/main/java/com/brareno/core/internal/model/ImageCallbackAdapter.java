/*
 * Implements ImageCallback with empty methods, so subclasses override only the events they need.
 */
package com.brareno.core.internal.model;

import android.graphics.Bitmap;

public class ImageCallbackAdapter implements ImageCallback {

	@Override
	public void onPrepare() {
	}

	@Override
	public void onLoad(Bitmap bitmap) {
	}

	@Override
	public void onError(Throwable e) {
	}

}
