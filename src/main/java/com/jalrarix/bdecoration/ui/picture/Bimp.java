/*
 * Static helper that turns a local picture into compressed JPEG bytes no larger than 1280px on its
 * longer side. It checks bounds before decoding pixels.
 */
package com.jalrarix.bdecoration.ui.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Prepares a local picture for upload.
 */
public class Bimp {
	private static final int MAX_SIDE = 1280;

	/**
	 * Decodes the picture scaled down by powers of two until its longer side is at most 1280px
	 * and returns it as JPEG bytes of the given quality. A missing or undecodable file throws IOException.
	 */
	public static byte[] revitionBitmap(String path, int quality) throws IOException {
		String file = path.replace("file://", "");
		if (!new File(file).isFile()) {
			throw new IOException("no file " + path);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IOException("cannot decode " + path);
		}
		int sample = 1;
		// Worked example: 4000x3000 gives 4000 > 1280, then 2000 > 1280, then 1000, so sample is 4
		// and the decoded bitmap is about 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(file, options);
		if (bitmap == null) {
			throw new IOException("cannot decode " + path);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Only the bytes leave this method, so the bitmap is recycled at once.
		bitmap.recycle();
		return out.toByteArray();
	}
}
