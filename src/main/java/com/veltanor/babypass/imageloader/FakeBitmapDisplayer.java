/*
 * Pass-through displayer: returns the given bitmap unchanged and never touches the ImageView.
 */
package com.veltanor.babypass.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class FakeBitmapDisplayer implements BitmapDisplayer{

	@Override
	public Bitmap display(Bitmap bitmap, ImageView imageView) {
		return bitmap;
	}
}
