/*
 * Turns an ImageDecodingInfo request into a Bitmap, and may throw IOException.
 */
package com.veltanor.babypass.imageloader;

import android.graphics.Bitmap;

import java.io.IOException;

public interface ImageDecoder {
	
	public Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException;
}
