/*
 * Singleton that shows small local pictures. displayBmp picks the path, answers from
 * LruCacheManager when it can, and otherwise decodes on a two-thread pool and posts the bitmap
 * back through a main-thread Handler. A view tag ties each late result to the path the view still
 * wants.
 */
package com.jalrarix.bdecoration.ui.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.ui.cache.LruCacheManager;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows small local pictures in image views. The thumbnail is used when it exists, otherwise the
 * picture itself scaled down. Bitmaps are decoded off the UI thread and kept in the app's memory cache.
 */
public class BitmapCache {
	private static final int MAX_SIDE = 256;
	private static BitmapCache instance;
	/**
	 * Two threads, so at most two decodes run at once; the rest wait in the queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	/**
	 * Views may only be touched on the main thread, so results are posted through this handler.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	/**
	 * The path being shown is kept in the view's tag under R.id.image, so a recycled row that
	 * now shows another picture ignores a late result.
	 */
	public void displayBmp(final ImageView iv, String thumbPath, String sourcePath) {
		// The thumbnail is chosen only when its path is non-empty and the file exists.
		final String path = !TextUtils.isEmpty(thumbPath) && new File(thumbPath).exists() ? thumbPath
				: sourcePath;
		iv.setTag(R.id.image, path);
		Bitmap bitmap = path == null ? null : LruCacheManager.getLruCacheManager().getBitmapFromLruCache(path);
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
			return;
		}
		// The placeholder is set at once, so a recycled view does not keep showing its old
		// picture.
		iv.setImageResource(R.drawable.img_default);
		if (path == null) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap decoded = decode(path);
				if (decoded == null) {
					return;
				}
				// The bitmap is cached before the tag check, so even a stale result helps the next
				// display of the same path.
				LruCacheManager.getLruCacheManager().addBitmapToLruCache(path, decoded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (path.equals(iv.getTag(R.id.image))) {
							iv.setImageBitmap(decoded);
						}
					}
				});
			}
		});
	}

	private static Bitmap decode(String path) {
		String file = path.replace("file://", "");
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, options);
		int sample = 1;
		// Halves while the longer side would still be at least 256: with 1000px, 500 >= 256 gives
		// 2, then 250 stops it, so the result is about 500px. Failed bounds leave sample at 1.
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file, options);
	}
}
