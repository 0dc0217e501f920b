/*
 * An LruCache of bitmaps keyed by string and sized in bytes, created lazily as a singleton.
 * Entries pushed out by the size limit move into SoftReferenceCacheManager, and a miss on get
 * decodes the key as a file path. Its ImageCache methods do not use this instance directly but go
 * through LruCacheManager, which stores into the BitmapLruCache it obtained from
 * getBitmapLruCache.
 */
package com.jalrarix.bdecoration.ui.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

public class BitmapLruCache extends LruCache<String,Bitmap> implements ImageCache {
	private static BitmapLruCache bitmapLruCache;
	/**
	 * Maximum heap in bytes, cast to int and used as the byte limit; for example a 256 MB heap
	 * gives a limit of 268435456.
	 */
	public static final int MAXMEMORY = (int) Runtime.getRuntime().maxMemory();
	//SoftReference 缓存
	private SoftReferenceCacheManager softReferenceCacheManager = SoftReferenceCacheManager.getSoftReferenceCacheManager();
	//LruCache 缓存
	private LruCacheManager mCacheManager = LruCacheManager.getLruCacheManager();
	
	public BitmapLruCache(int maxSize) {
		super(maxSize);
	}

	/** 
	 * @description: 单例得到bitmapLruCache
	 */
	public static BitmapLruCache getBitmapLruCache(){
		// Created on the first call; later calls return the same instance.
		if (bitmapLruCache == null){
			bitmapLruCache = new BitmapLruCache(MAXMEMORY);
		}
		return bitmapLruCache;
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.util.LruCache#entryRemoved(boolean, java.lang.Object, java.lang.Object, java.lang.Object)
	 */
	@Override
	protected void entryRemoved(boolean evicted, String key, Bitmap oldValue,
			Bitmap newValue) {
		
		// Only trimming to the size limit, and evictAll, pass evicted as true; an explicit remove
		// or a replacing put drops the old bitmap without moving it.
		if(evicted){ 
			softReferenceCacheManager.addBitmapToCache(key,oldValue); 
		}
		
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.util.LruCache#sizeOf(java.lang.Object, java.lang.Object)
	 */
	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Size in bytes; for example a 100×100 ARGB_8888 bitmap has 400 row bytes, so it counts
		// 40000.
		return value.getRowBytes()*value.getHeight();
	}

	/* (non-Javadoc)
	 * @see com.jalrarix.bdecoration.ui.cache.ImageCache#getBitmap(java.lang.String)
	 */
	@Override
	public Bitmap getBitmap(String url) {
		return mCacheManager.getBitmapFromLruCache(url);
	}
	
	/* (non-Javadoc)
	 * @see com.jalrarix.bdecoration.ui.cache.ImageCache#putBitmap(java.lang.String, android.graphics.Bitmap)
	 */
	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCacheManager.addBitmapToLruCache(url, bitmap);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.util.LruCache#create(java.lang.Object)
	 */
	@Override
	protected Bitmap create(String key) {
		// LruCache calls this on a get miss; the key is read as a file path. decodeFile returns
		// null for a key that is not a decodable file, such as a URL, and then get returns null
		// and stores nothing.
		return BitmapFactory.decodeFile(key);
	}
}
