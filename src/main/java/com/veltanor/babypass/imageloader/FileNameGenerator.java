/*
 * Maps an image URI to a file name string.
 */
package com.veltanor.babypass.imageloader;

public interface FileNameGenerator {
	
	public String generate(String imageUri);
}
