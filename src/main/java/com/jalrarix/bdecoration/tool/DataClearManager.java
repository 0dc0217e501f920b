/*
 * sizeOf adds file lengths recursively, and deleteContents removes children depth-first, so each
 * folder is empty when its own delete runs. Both accept a null folder, which getExternalCacheDir
 * returns when external storage is unavailable. The cache folders themselves survive; only extra
 * paths are removed whole.
 */
package com.jalrarix.bdecoration.tool;

import android.content.Context;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Size and clearing of the app's caches: the internal and external cache folders, which also
 * hold the image loader's disc cache. Preferences, databases and other files are kept.
 */
public class DataClearManager {

	/**
	 * The size of the caches as text, e.g. "0B", "12.50KB", "3.20MB".
	 */
	public static String getApplicationData(Context context) {
		return formatSize(sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir()));
	}

	/**
	 * Deletes what the caches hold, then whatever the non-empty extra paths name.
	 */
	public static void cleanApplicationData(Context context, String... paths) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
		if (ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().clearMemoryCache();
		for (String path : paths) {
			if (!TextUtils.isEmpty(path)) {
				File file = new File(path);
				deleteContents(file);
				// For an extra path naming a plain file, deleteContents does nothing and this
				// delete removes it.
				file.delete();
			}
		}
	}

	private static long sizeOf(File file) {
		if (file == null || !file.exists())
			return 0;
		if (file.isFile())
			return file.length();
		long size = 0;
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				size += sizeOf(child);
		return size;
	}

	private static void deleteContents(File dir) {
		File[] children = dir == null ? null : dir.listFiles();
		// listFiles gives null for a plain file or an unreadable folder, which ends the recursion.
		if (children == null)
			return;
		for (File child : children) {
			deleteContents(child);
			child.delete();
		}
	}

	/**
	 * Steps of 1024: 1023 gives "1023B", 1536 gives "1.50KB", 3355443 gives "3.20MB".
	 */
	static String formatSize(long bytes) {
		if (bytes < 1024)
			return bytes + "B";
		if (bytes < 1024 * 1024)
			return String.format("%.2fKB", bytes / 1024.0);
		if (bytes < 1024L * 1024 * 1024)
			return String.format("%.2fMB", bytes / (1024.0 * 1024));
		return String.format("%.2fGB", bytes / (1024.0 * 1024 * 1024));
	}
}
