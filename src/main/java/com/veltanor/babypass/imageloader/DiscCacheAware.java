/*
 * File store keyed by image URI, with lookup, store and clear.
 */
package com.veltanor.babypass.imageloader;

import java.io.File;

public interface DiscCacheAware {
	
	public File get(String imageUri);
	
	public void put(String imageUri, File imageFile);
	
	public void clear();
}
