/*
 * Generic key-value cache: put reports success as a boolean, and keys lists the stored keys.
 */
package com.veltanor.babypass.imageloader;

import java.util.Collection;

public interface MemoryCacheAware<K, V> {
	
	public boolean put(K key, V value);
	
	public V get(K key);
	
	public void remove(K key);
	
	public Collection<K> keys();
	
	public void clear();
}
