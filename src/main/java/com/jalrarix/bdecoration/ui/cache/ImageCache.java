package com.jalrarix.bdecoration.ui.cache;

import android.graphics.Bitmap;

/**
 * Abstracts a bitmap cache keyed by URL string, with one lookup and one store operation.
 */
public interface ImageCache {

	public Bitmap getBitmap(String url);

	public void putBitmap(String url, Bitmap bitmap);
	
}
