/*
 * Process-wide singleton that for now only remembers a Context. DeviceUtils.initImageLoader gives
 * it the application context, and isInited reports whether that has happened.
 */
package com.veltanor.babypass.imageloader;

import android.content.Context;

/**
 * 图片加载器(单例). 目前只做初始化
 */
public class ImageLoader {

	/**
	 * Volatile, so the double-checked creation in getInstance hands other threads a fully built
	 * object.
	 */
	private static volatile ImageLoader instance;

	private Context context;

	public static ImageLoader getInstance() {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader();
				}
			}
		}
		return instance;
	}

	private ImageLoader() {
	}

	public synchronized void init(Context context) {
		this.context = context;
	}

	public synchronized boolean isInited() {
		return context != null;
	}
}
