/*
 * Immutable bundle of a bitmap, a file path and a rotation value. All three are fixed at
 * construction and have no setters.
 */
package com.brareno.core.internal.model;

import android.graphics.Bitmap;

public class ImageLibraryItem {
	private final Bitmap bitmap;
	private final String filePath;
	private final int rotation;

	public ImageLibraryItem(Bitmap bitmap, String filePath, int rotation) {
		this.bitmap = bitmap;
		this.filePath = filePath;
		this.rotation = rotation;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getRotation() {
		return rotation;
	}
}
