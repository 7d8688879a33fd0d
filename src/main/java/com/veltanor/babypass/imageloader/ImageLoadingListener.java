/*
 * Callbacks for one image URI and its target view: loading started, failed with a FailReason,
 * completed with the bitmap, or cancelled.
 */
package com.veltanor.babypass.imageloader;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageLoadingListener {
	
	public void onLoadingStarted(String imageUri, View view);
	
	public void onLoadingFailed(String imageUri, View view, FailReason failReason);
	
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap);
	
	public void onLoadingCancelled(String imageUri, View view);
}
