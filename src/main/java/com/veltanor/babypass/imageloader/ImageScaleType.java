/*
 * The five scale choices, NONE through EXACTLY_STRETCHED, that a decoder can be asked for.
 */
package com.veltanor.babypass.imageloader;

/** Scale type of image to decode into {@link android.graphics.Bitmap Bitmap}. */
public enum ImageScaleType {
	
	NONE, IN_SAMPLE_POWER_OF_2, IN_SAMPLE_INT, EXACTLY, EXACTLY_STRETCHED
}
