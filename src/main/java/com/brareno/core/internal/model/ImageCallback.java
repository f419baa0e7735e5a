/*
 * Callbacks for an image load: start, loaded bitmap, or error.
 */
package com.brareno.core.internal.model;

import android.graphics.Bitmap;

public interface ImageCallback {
	public void onPrepare();
	public void onLoad(Bitmap bitmap);
	public void onError(Throwable e);
}
