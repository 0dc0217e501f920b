/*
 * Encodes a bitmap as JPEG under a size cap. It tries qualities 90, 70, 50, 30 and 10, and when
 * even 10 is too big it halves both sides and starts over, until the result fits or a side reaches
 * 1 pixel.
 */
package com.jalrarix.core.sop;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

	/** bitmap as JPEG, lowering the quality (and then the size) until it fits in maxKb kilobytes. */
	public static byte[] compressImage(Bitmap bitmap, int maxKb) {
		Bitmap b = bitmap;
		while (true) {
			for (int quality = 90; quality >= 10; quality -= 20) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				b.compress(Bitmap.CompressFormat.JPEG, quality, out);
				// The 1-pixel test ends the loop even when the cap is never met, for example with
				// maxKb 0.
				if (out.size() <= maxKb * 1024 || b.getWidth() <= 1 || b.getHeight() <= 1) {
					return out.toByteArray();
				}
			}
			b = Bitmap.createScaledBitmap(b, Math.max(1, b.getWidth() / 2), Math.max(1, b.getHeight() / 2), true);
		}
	}
}
