/*
 * One shared intent action constant; senders and receivers must match it exactly.
 */
package com.jalrarix.core.action;

public class ActionTag {

	/** Broadcast after the user has logged out. */
	public static final String INTENT_ACTION_LOGGED_OUT = "com.jalrarix.core.action.LOGGED_OUT";
}
