/*
 * Reads a photo's EXIF orientation and rotates a bitmap to match it, so a camera picture taken
 * sideways can be shown upright.
 */
package com.jalrarix.core.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class ImageUtil {

	/** The picture's EXIF rotation in degrees (0, 90, 180 or 270). */
	public static int readPictureDegree(String path) {
		try {
			// Flipped and transposed orientations, a missing tag and an unreadable file all count
			// as 0.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/** A copy of bitmap rotated by degree. */
	public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
		Matrix m = new Matrix();
		m.postRotate(degree);
		// Filtering smooths the rotated pixels, and a 90 or 270 degree turn swaps width and
		// height.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}
}
