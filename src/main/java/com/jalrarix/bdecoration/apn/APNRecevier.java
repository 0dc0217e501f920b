/*
 * Restarts the push client whenever this receiver gets a broadcast, but only while the application
 * has push notifications enabled. On a connectivity change the old pull service manager is stopped
 * and dropped first, so startPNService begins fresh.
 */
package com.jalrarix.bdecoration.apn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.core.constant.CorePreferences;

public class APNRecevier extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		CorePreferences.ERROR("action:" + intent.getAction());
		try {
			// The cast needs the application object to be DecorationApplication. A failed cast, or
			// any other error, is only logged.
			DecorationApplication mApplicaiton = ((DecorationApplication) context
					.getApplicationContext());
			if (mApplicaiton.isEnablePushNotification()) {
				final PushServiceUtil pushServiceUtil = new PushServiceUtil();
				if (intent.getAction().equals(
						ConnectivityManager.CONNECTIVITY_ACTION)) {
					mApplicaiton.removePullServiceManager();
				}
				pushServiceUtil.startPNService(context, mApplicaiton, 1, null, "");
			}
		} catch (Exception e) {
			CorePreferences.ERROR(e);
		}
	}

}
