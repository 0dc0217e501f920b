/*
 * Builds and posts one system notification per NotificationData, called directly by the push
 * connection and through broadcasts that carry the data as an extra. show depends on the callback
 * activity name and icon that PullServiceManager stored, so a manager must have been constructed
 * earlier.
 */
package com.jalrarix.androidpn.client.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.jalrarix.androidpn.client.PullServiceManager;
import com.jalrarix.androidpn.client.dto.NotificationData;

import java.io.Serializable;
import java.util.Random;

/**
 * Shows a pushed notification whose tap opens the callback activity with NOTIFICATION_DATA. A
 * broadcast without NOTIFICATION_DATA (such as a bare alarm) shows nothing.
 */
public class NotificationReceiver extends BroadcastReceiver {

	public static final String EXTRA_NOTIFICATION_DATA = "NOTIFICATION_DATA";
	private static final String LOGTAG = "APN_NotificationReceiver";
	/**
	 * One shared generator supplies each notification's id and request code.
	 */
	private static final Random random = new Random();

	@Override
	public void onReceive(Context context, Intent intent) {
		Serializable data = intent.getSerializableExtra(EXTRA_NOTIFICATION_DATA);
		if (data instanceof NotificationData) {
			show(context, (NotificationData) data);
		}
	}

	@SuppressWarnings("deprecation")
	public static void show(Context context, NotificationData data) {
		SharedPreferences prefs = context.getSharedPreferences(PullServiceManager.PREFS_NAME, Context.MODE_PRIVATE);
		Intent intent;
		try {
			// A missing or unloadable class name ends here with only a log line.
			intent = new Intent(context, Class.forName(prefs.getString(PullServiceManager.KEY_CALLBACK_ACTIVITY, "")));
		} catch (ClassNotFoundException e) {
			Log.w(LOGTAG, "no callback activity", e);
			return;
		}
		intent.putExtra(EXTRA_NOTIFICATION_DATA, data);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The same random value serves as request code and notification id, so pushes normally get
		// separate PendingIntents with their own extras and do not replace each other.
		int id = random.nextInt(Integer.MAX_VALUE);
		PendingIntent pending = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The ticker repeats the message, and auto-cancel removes the notification once it is
		// tapped.
		Notification notification = new Notification.Builder(context).setSmallIcon(prefs.getInt(PullServiceManager.KEY_ICON, 0))
				.setContentTitle(data.getTitle()).setContentText(data.getMessage()).setTicker(data.getMessage())
				.setContentIntent(pending).setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL)
				.setWhen(System.currentTimeMillis()).build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}
}
