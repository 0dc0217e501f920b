/*
 * Builds log tags as "IM_" plus the class's simple name, cut to 23 characters, so "IM_XmppManager"
 * stays whole.
 */
package com.jalrarix.im.client.util;

public class LogUtil {

	private static final String PREFIX = "IM_";
	private static final int MAX_TAG_LENGTH = 23;

	public static String makeLogTag(Class<?> cls) {
		String tag = PREFIX + cls.getSimpleName();
		return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
	}
}
