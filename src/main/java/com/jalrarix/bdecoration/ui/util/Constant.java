package com.jalrarix.bdecoration.ui.util;

/**
 * Broadcast actions sent inside the app.
 */
public class Constant {

	/** A user logged in, or a case was published, edited or deleted: lists must reload. */
	public static final String LOGINSUCCESS = "com.jalrarix.bdecoration.action.LOGINSUCCESS";
	/** The user was cleared (logout). */
	public static final String MYLOGOUT = "com.jalrarix.bdecoration.action.MYLOGOUT";
	/** The honor list changed. */
	public static final String HONOR_EDIT = "com.jalrarix.bdecoration.action.HONOR_EDIT";

}
