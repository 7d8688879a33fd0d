/*
 * One-step transformation that takes a bitmap and returns a processed Bitmap.
 */
package com.veltanor.babypass.imageloader;

import android.graphics.Bitmap;

public interface BitmapProcessor {
	
	public Bitmap process(Bitmap bitmap);
}
