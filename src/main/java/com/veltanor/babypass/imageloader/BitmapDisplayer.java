/*
 * Strategy for showing a bitmap in an ImageView; returns a Bitmap.
 */
package com.veltanor.babypass.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface BitmapDisplayer {
	
	public Bitmap display(Bitmap bitmap, ImageView imageView);
}
