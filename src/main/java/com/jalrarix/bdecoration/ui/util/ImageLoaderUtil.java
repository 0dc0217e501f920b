/*
 * One lazily created instance holds default options with memory and disc caching. Every call is
 * handed to the global ImageLoader after bare local paths are turned into file uris. Calls made
 * before the loader is initialised cannot display anything.
 */
package com.jalrarix.bdecoration.ui.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * Shows images from URLs or local paths through Universal Image Loader, which
 * DecorationApplication initialises. Images are cached in memory and on disc.
 */
public class ImageLoaderUtil {

	public interface ImageLoaderCompleteListener {
		void onCompleteImageLoader(Bitmap bitmap);
	}

	private static ImageLoaderUtil instance;
	/**
	 * Shared by all calls; the placeholder variant clones it instead of changing it, so other
	 * calls keep no placeholder.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();

	public static synchronized ImageLoaderUtil getInstance() {
		if (instance == null)
			instance = new ImageLoaderUtil();
		return instance;
	}

	public void displayImage(String uri, ImageView imageView) {
		ImageLoader.getInstance().displayImage(toUri(uri), imageView, options);
	}

	/**
	 * Shows defaultRes while loading, for an empty uri and when loading fails.
	 */
	public void displayImage(String uri, ImageView imageView, int defaultRes) {
		DisplayImageOptions withDefault = new DisplayImageOptions.Builder().cloneFrom(options)
				.showStubImage(defaultRes).showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes).build();
		ImageLoader.getInstance().displayImage(toUri(uri), imageView, withDefault);
	}

	public void displayImage(String uri, ImageView imageView, ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(toUri(uri), imageView, options, listener);
	}

	/**
	 * Loads the image without a view; the listener gets the bitmap once it is loaded.
	 */
	public void loadImage(String uri, final ImageLoaderCompleteListener listener) {
		ImageLoader.getInstance().loadImage(toUri(uri), options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Only onLoadingComplete is overridden, so on failure or cancel the listener is
				// never called.
				listener.onCompleteImageLoader(loadedImage);
			}
		});
	}

	/**
	 * A bare local path ("/sdcard/a.jpg") becomes a file:// uri; anything else is kept.
	 */
	private static String toUri(String uri) {
		return uri != null && uri.startsWith("/") ? "file://" + uri : uri;
	}
}
