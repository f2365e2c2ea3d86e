/*
 * Builds ImageLoaders for an Activity or a support Fragment. Each gets a bounded memory cache and
 * uses default_thumbnail both as placeholder and for failed loads.
 */
package com.selrator.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.selrator.R;
import com.xtremelabs.imageutils.ImageLoader;

public class ImageLoaderFactory {

	// 3 MB
	private static final long DEFAULT_IMAGE_CACHE_SIZE = 3145728L;

	public static ImageLoader generateImageLoader(Activity activity) {

		return generateImageLoader(activity, getImageCacheSize());
	}

	protected static long getImageCacheSize() {

		Runtime rt = Runtime.getRuntime();
		// Takes the smaller of 3 MB and one fiftieth of the heap not yet claimed. E.g. maxMemory
		// 64 MB and totalMemory 24 MB give 41943040/50 = 838860 bytes, below 3145728.
		long cacheSize = Math.min(DEFAULT_IMAGE_CACHE_SIZE, (rt.maxMemory() - rt.totalMemory()) / 50);
		return cacheSize;
	}

	public static ImageLoader generateImageLoader(Activity activity, long cacheSize) {

		ImageLoader imageLoader = ImageLoader.buildImageLoaderForActivity(activity);
		configureImageLoader(imageLoader, cacheSize);
		return imageLoader;
	}

	public static ImageLoader generateImageLoader(Fragment fragment) {
		return generateImageLoader(fragment, getImageCacheSize());
	}

	public static ImageLoader generateImageLoader(Fragment fragment, long cacheSize) {
		ImageLoader imageLoader = ImageLoader.buildImageLoaderForSupportFragment(fragment);
		configureImageLoader(imageLoader, cacheSize);
		return imageLoader;
	}

	private static void configureImageLoader(ImageLoader imageLoader, long cacheSize) {
		imageLoader.setMaximumMemCacheSize(cacheSize);
		ImageLoader.Options options = new ImageLoader.Options();
		options.placeholderImageResourceId = R.drawable.default_thumbnail;
		options.unsuccessfulLoadResourceId = R.drawable.default_thumbnail;
		imageLoader.setDefaultOptions(options);
	}

}
