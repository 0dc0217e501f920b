/*
 * Extracts file names from paths.
 */
package com.jalrarix.bdecoration.ui.util;

public class PictureUtil {

	/**
	 * The last segment of a path or URL ("/sdcard/DCIM/a.jpg" gives "a.jpg"); null gives "".
	 */
	public static String getFileName(String path) {
		if (path == null)
			return "";
		// With no slash, lastIndexOf gives -1 and the whole string is returned; a trailing slash
		// gives "".
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
