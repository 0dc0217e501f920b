/*
 * Decides login state from the application singleton alone, with no network call.
 */
package com.jalrarix.bdecoration.tool;

import android.text.TextUtils;

import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.model.User;

public class LoginManager {

	/**
	 * Logged in with a stored user that has a u_id, so getCurrentUser() may be used right after.
	 */
	public static boolean isLogin() {
		DecorationApplication app = DecorationApplication.getInstance();
		// A missing application instance counts as logged out instead of failing.
		if (app == null || !app.isLogined())
			return false;
		User user = app.getCurrentUser();
		return user != null && !TextUtils.isEmpty(user.getU_id());
	}
}
