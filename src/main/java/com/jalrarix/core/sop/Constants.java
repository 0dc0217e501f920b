/*
 * Holds one compile-time string constant; Java inlines such constants into the classes that read
 * them.
 */
package com.jalrarix.core.sop;

public class Constants {

	/** The app's id at WeChat. */
	public static final String WEIXIN_APP_ID = "wx0000000000000000";
}
