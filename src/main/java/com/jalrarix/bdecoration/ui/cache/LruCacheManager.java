/*
 * Lazy singleton front end for BitmapLruCache. It stores bitmaps into it and looks them up, and on
 * a miss it falls back to SoftReferenceCacheManager and moves a found bitmap back into the LRU
 * cache. Add, get and remove are synchronized on the manager. clearCache evicts everything and
 * drops the reference, and the next add or get fetches the cache again from getBitmapLruCache.
 */
package com.jalrarix.bdecoration.ui.cache;

import android.graphics.Bitmap;
import android.util.Log;

public class LruCacheManager {
	private static final String TAG = "LruCacheManager";
	private static LruCacheManager lruCacheManager;
	private static BitmapLruCache mBitmapLruCache= BitmapLruCache
			.getBitmapLruCache();
	private SoftReferenceCacheManager softReferenceCacheManager = SoftReferenceCacheManager
			.getSoftReferenceCacheManager();

	public static LruCacheManager getLruCacheManager() {
		if (lruCacheManager == null) {
			lruCacheManager = new LruCacheManager();
		}
		return lruCacheManager;
	}

	public void clearCache() {

		if (null != mBitmapLruCache) {
			if (mBitmapLruCache.size() > 0) {
				Log.d(TAG, "mMemoryCache.size() " + mBitmapLruCache.size());
				// evictAll reports each entry as evicted, so entryRemoved copies every bitmap into
				// the soft-reference cache before it leaves the LRU.
				mBitmapLruCache.evictAll();
			}
			mBitmapLruCache = null;
		}

	}
	
	public  synchronized  void addBitmapToLruCache(String key, Bitmap bitmap) {
		
		if (mBitmapLruCache == null) {
			mBitmapLruCache = BitmapLruCache.getBitmapLruCache();
		}

		// get calls create on a miss, so a key naming a readable image file is decoded from disk
		// here; that decoded bitmap is stored and the passed one is not.
		if (mBitmapLruCache.get(key) == null) {
			if(key != null && bitmap != null)
				mBitmapLruCache.put(key, bitmap);
		} else
			Log.w(TAG, "the res is aready exits");
	}

	public synchronized Bitmap getBitmapFromLruCache(String key) {
		
		Bitmap bitmap = null;
		
		if (mBitmapLruCache == null) {
			mBitmapLruCache = BitmapLruCache.getBitmapLruCache();
		}
		// May decode the key as a file before the soft-reference cache is tried.
		bitmap = mBitmapLruCache.get(key);
		
		if (key != null) {
			if (bitmap == null) {
				bitmap = softReferenceCacheManager.getBitmapFromCache(key);
				if (bitmap != null) {
					// The found bitmap is put back through the static manager instance, then
					// removed from the soft cache so it is held in one place only.
					lruCacheManager.addBitmapToLruCache(key, bitmap);
					softReferenceCacheManager.removeBitmapFromCache(key);
				}
			}
		} else {
			bitmap = null;
		}
		return bitmap;
	}

	public synchronized void removeBitmapFromLruCache(String key) {
		Bitmap bitmap = null;
		if (key != null) {
			if (mBitmapLruCache != null) {
				bitmap = mBitmapLruCache.remove(key);
				if (bitmap != null) {
					// recycle releases the pixel memory, so callers must not draw this bitmap
					// afterwards.
					bitmap.recycle();
				}
			}
		}
	}
}
