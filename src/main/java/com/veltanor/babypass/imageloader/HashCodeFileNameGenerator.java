/*
 * Uses the URI's String.hashCode, in decimal, as the file name.
 */
package com.veltanor.babypass.imageloader;

public class HashCodeFileNameGenerator implements FileNameGenerator{

	@Override
	public String generate(String imageUri) {
		// The result can be negative, and a null URI throws.
		return String.valueOf(imageUri.hashCode());
	}
}
