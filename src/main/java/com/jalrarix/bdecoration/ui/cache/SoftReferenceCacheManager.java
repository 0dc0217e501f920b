/*
 * Second-level bitmap cache that keeps soft references in a static HashMap keyed by string, so the
 * garbage collector may reclaim the bitmaps under memory pressure. BitmapLruCache feeds it with
 * evicted entries. LruCacheManager reads it on an LRU miss and removes the key once it has
 * promoted the bitmap. The map is created lazily by getMap.
 */
package com.jalrarix.bdecoration.ui.cache;

import android.graphics.Bitmap;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 软引用缓存
 */
public class SoftReferenceCacheManager {

	private static final String TAG = "SoftReferenceCacheManager";
	/**
	 * Shared by all callers; a value can read null once its bitmap has been collected.
	 */
	private static Map<String, SoftReference<Bitmap>> bitmapCacheMap;
	private static SoftReferenceCacheManager softReferenceCacheManager;

	/**
	 * Private so instances come only from getSoftReferenceCacheManager.
	 */
	private SoftReferenceCacheManager() {
	}

	private static Map<String, SoftReference<Bitmap>> getMap() {
		if (bitmapCacheMap == null) {
			bitmapCacheMap = new HashMap<String, SoftReference<Bitmap>>();
		}
		return bitmapCacheMap;
	}

	/**
	 * @description: 单例得到SoftReferenceCacheManager
	 */
	public static SoftReferenceCacheManager getSoftReferenceCacheManager() {
		if (softReferenceCacheManager == null) {
			softReferenceCacheManager = new SoftReferenceCacheManager();
		}
		return softReferenceCacheManager;
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		if (bitmapCacheMap == null) {
			bitmapCacheMap = getMap();
		}
		// The first bitmap stored under a key stays while it is not collected and later adds only
		// log; a null key or bitmap is not stored.
		if (bitmapCacheMap.get(key) == null || bitmapCacheMap.get(key).get() == null) {
			// 软引用bitmap对象
			SoftReference<Bitmap> softBitmapReference = new SoftReference<Bitmap>(bitmap);
			if (key != null && bitmap != null)
				bitmapCacheMap.put(key, softBitmapReference);
		} else
			Log.w(TAG, "the res is aready exits");
	}

	public Bitmap getBitmapFromCache(String key) {
		Bitmap bitmap = null;
		if (bitmapCacheMap == null) {
			bitmapCacheMap = getMap();
		}
		if (key != null) {
			SoftReference<Bitmap> softBitmapReference = bitmapCacheMap
					.get(key);
			if (softBitmapReference != null) {
				// A collected bitmap yields null just like a missing key, so callers cannot tell
				// the two apart.
				bitmap = softBitmapReference.get();
			}
		} else
			bitmap = null;
		return bitmap;
	}

	public void removeBitmapFromCache(String key) {
		if (bitmapCacheMap == null) {
			bitmapCacheMap = getMap();
		}
		if (key != null) {
			if (bitmapCacheMap != null) {
				// The entry leaves the map first, so later lookups miss even if the bitmap is
				// still alive elsewhere.
				SoftReference<Bitmap> bitmap = bitmapCacheMap.remove(key);
				if (bitmap != null) {
					// clear only drops the referent from the reference; unlike LruCacheManager's
					// remove, the bitmap is not recycled.
					bitmap.clear();
				}
			}
		}
	}
}
