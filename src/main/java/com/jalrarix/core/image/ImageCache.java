/*
 * Holds decoded bitmaps in one process-wide LRU cache and helps pick a decode scale. The budget is
 * counted in bytes, an eighth of the VM's maximum heap, because sizeOf returns each bitmap's byte
 * count; past that budget, the least recently used entries are evicted. Reads hide bitmaps that
 * were recycled elsewhere. computeSampleSize needs opts.outWidth and outHeight already filled, as
 * a bounds-only decode does, and its result feeds getBitmapFromLocalFile.
 */
package com.jalrarix.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

/**
 * In-memory bitmap cache (an eighth of the heap) with decoding helpers; one per process.
 */
public class ImageCache {

	private static ImageCache instance;
	private final LruCache<String, Bitmap> cache;

	private ImageCache() {
		// Math.min keeps the int cast in range. For example, a 256 MB heap gives a 32 MB budget.
		cache = new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Row bytes times height is the pixel memory: a 100x100 ARGB_8888 bitmap counts
				// 400 * 100 = 40000.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public Bitmap getCachedBitMap(String key) {
		Bitmap b = cache.get(key);
		// A recycled bitmap stays in the cache but is reported as null, as if it were absent.
		return b == null || b.isRecycled() ? null : b;
	}

	public void putCacheBitmap(String key, Bitmap bitmap) {
		// A null key or bitmap is skipped, because LruCache rejects nulls.
		if (key != null && bitmap != null) {
			cache.put(key, bitmap);
		}
	}

	/**
	 * Sample size for decoding opts' image so that it keeps at least minSideLength on its short side
	 * and at most maxNumOfPixels pixels (-1: no limit). Up to roundLimit it is a power of two, above
	 * it a multiple of roundLimit.
	 */
	public int computeSampleSize(BitmapFactory.Options opts, int minSideLength, int maxNumOfPixels, int roundLimit) {
		double w = opts.outWidth;
		double h = opts.outHeight;
		// Example with a 1000x800 image, minSideLength 200 and maxNumOfPixels 100000: lower =
		// ceil(sqrt(8)) = 3 and upper = min(5, 4) = 4.
		int lower = maxNumOfPixels <= 0 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upper = minSideLength <= 0 ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		// If the side limit cannot meet the pixel cap (upper < lower), the pixel cap wins. With
		// only a side limit, upper is used; with only a pixel cap, lower; with neither, 1. The
		// example above gives 4.
		int initial = upper < lower ? lower : maxNumOfPixels <= 0 && minSideLength <= 0 ? 1 : minSideLength <= 0 ? lower : upper;
		initial = Math.max(1, initial);
		// With roundLimit 8, an initial 5 rounds up to the power of two 8, while 13 goes to the
		// multiple branch: (13 + 7) / 8 * 8 = 16.
		if (initial <= roundLimit) {
			int size = 1;
			while (size < initial) {
				size <<= 1;
			}
			return size;
		}
		return (initial + roundLimit - 1) / roundLimit * roundLimit;
	}

	/** Decodes the file at 1/sampleSize of its size, or null when it cannot be decoded. */
	public Bitmap getBitmapFromLocalFile(String path, int sampleSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A sampleSize of 0 or less decodes at full size.
		opts.inSampleSize = Math.max(1, sampleSize);
		return BitmapFactory.decodeFile(path, opts);
	}
}
