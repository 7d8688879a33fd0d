/*
 * The two queue orders: first-in-first-out and last-in-first-out.
 */
package com.veltanor.babypass.imageloader;

public enum QueueProcessingType {
	
	FIFO, LIFO
}
