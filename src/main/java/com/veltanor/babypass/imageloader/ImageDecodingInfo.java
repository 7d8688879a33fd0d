/*
 * An empty class in the image loader package with no fields or methods.
 */
package com.veltanor.babypass.imageloader;

public class ImageDecodingInfo {
}
