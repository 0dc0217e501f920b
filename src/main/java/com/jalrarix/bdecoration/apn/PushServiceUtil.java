/*
 * Creates the app's single PullServiceManager from the IM configuration's host and port, starts it
 * and keeps it on the application object, which later calls check before doing anything.
 */
package com.jalrarix.bdecoration.apn;

import android.content.Context;

import com.jalrarix.androidpn.client.PullServiceManager;
import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.im.client.IMConfiguration;
import com.jalrarix.im.client.IMManager;

/**
 * Starts the push client on the IM server once per app; a tapped push opens APNActivity.
 */
public class PushServiceUtil {

	/**
	 * @param priority presence priority of the push login
	 * @param callbackActivity activity opened by a tapped push, null for APNActivity
	 * @param resource XMPP resource of the push login, empty for the default
	 */
	public void startPNService(Context context, DecorationApplication app, int priority, Class<?> callbackActivity, String resource) {
		if (app.getPullServiceManager() != null) {
			return;
		}
		IMConfiguration cfg = IMManager.getIMManager().getConfiguration();
		// A null callback activity falls back to APNActivity, and the launcher icon becomes the
		// notification icon.
		PullServiceManager manager = new PullServiceManager(context, cfg.getImHost(), cfg.getImPort(), R.drawable.ic_launcher,
				callbackActivity == null ? APNActivity.class : callbackActivity, priority, resource);
		manager.startService();
		// Stored only after startService has launched the worker thread.
		app.setPullServiceManager(manager);
	}
}
