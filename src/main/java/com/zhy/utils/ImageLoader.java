/*
 * A thin facade over Universal Image Loader's singleton: it turns a file path into a file URI and
 * displays it with memory caching. The library must be initialised before loadImage runs.
 */
package com.zhy.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * Shows local image files in ImageViews through Universal Image Loader (set up in DemoApplication),
 * which decodes off the main thread, scales to the view and keeps a memory cache.
 */
public class ImageLoader {

	public enum Type {
		LIFO
	}

	private static final ImageLoader INSTANCE = new ImageLoader();

	/**
	 * One options object serves every call; only memory caching is switched on, and every other
	 * option keeps the library default.
	 */
	private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder().cacheInMemory(true).build();

	/**
	 * The one loader; the thread count and order are Universal Image Loader's own settings.
	 */
	public static ImageLoader getInstance(int threadCount, Type type) {
		return INSTANCE;
	}

	/**
	 * Shows the image file at path in imageView once it is decoded.
	 */
	public void loadImage(String path, ImageView imageView) {
		// Scheme.FILE.wrap puts the file scheme in front of the path, so path must be a plain
		// absolute local path and not already a URI.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance()
				.displayImage(ImageDownloader.Scheme.FILE.wrap(path), imageView, OPTIONS);
	}
}
