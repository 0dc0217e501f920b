/*
 * Keeps one XMPP login alive on a worker thread and turns each incoming notification extension
 * into a system notification. The constructor writes the callback activity and icon to shared
 * preferences, where NotificationReceiver.show reads them. startService then calls connect
 * repeatedly until it succeeds. connect publishes the connection only after login, and stopService
 * may run at any time. The volatile stopped flag and the lock on this object around connection let
 * the two threads meet.
 */
package com.jalrarix.androidpn.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.jalrarix.androidpn.client.dto.NotificationData;
import com.jalrarix.androidpn.client.receiver.NotificationReceiver;

import java.util.UUID;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * Keeps this device's pull account ("apn_" + random id, created in-band on first start) logged in
 * to the XMPP server and shows each pushed notification. A push is an XMPP message carrying
 * {@code <notification xmlns="androidpn:iq:notification"><title/><message/><uri/></notification>}.
 */
public class PullServiceManager {

	private static final String LOGTAG = "APN_PullServiceManager";
	public static final String PREFS_NAME = "androidpn_client";
	public static final String KEY_CALLBACK_ACTIVITY = "CALLBACK_ACTIVITY_CLASS_NAME";
	public static final String KEY_ICON = "NOTIFICATION_ICON";
	private static final String KEY_USERNAME = "XMPP_USERNAME";
	private static final String KEY_PASSWORD = "XMPP_PASSWORD";
	public static final String ELEMENT = "notification";
	public static final String NAMESPACE = "androidpn:iq:notification";
	private static final String DEFAULT_RESOURCE = "AndroidpnClient";
	/**
	 * Pauses in ms double after each failure and stop at MAX_RETRY: 5000, 10000, 20000, 40000,
	 * 80000, 160000, then 300000, because 320000 passes the cap.
	 */
	private static final long FIRST_RETRY = 5000;
	private static final long MAX_RETRY = 300000;

	private final Context context;
	private final SharedPreferences prefs;
	private final String host;
	private final int port;
	private final int priority;
	private final String resource;
	private volatile boolean stopped;
	private XMPPConnection connection;

	public PullServiceManager(Context context, String host, int port, int notificationIcon, Class<?> callbackActivity, int priority,
			String resource) {
		// Keeping the application context avoids holding a passed activity for as long as the
		// manager lives.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.host = host;
		this.port = port;
		this.priority = priority;
		this.resource = TextUtils.isEmpty(resource) ? DEFAULT_RESOURCE : resource;
		prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit().putString(KEY_CALLBACK_ACTIVITY, callbackActivity.getName()).putInt(KEY_ICON,
				notificationIcon);
		// Credentials are created only when none are stored, so later starts reuse one account,
		// while the icon and activity are rewritten on each construction.
		if (!prefs.contains(KEY_USERNAME)) {
			editor.putString(KEY_USERNAME, "apn_" + UUID.randomUUID().toString().replace("-", ""));
			editor.putString(KEY_PASSWORD, UUID.randomUUID().toString().replace("-", ""));
		}
		// commit writes synchronously, so the credentials can be read as soon as the constructor
		// returns.
		editor.commit();
	}

	/** Connects in the background, retrying with growing pauses until connected or stopped. */
	public void startService() {
		new Thread("PullService") {

			@Override
			public void run() {
				long wait = FIRST_RETRY;
				while (!stopped) {
					try {
						connect();
						// Success ends the thread; the loop only goes on after an exception.
						return;
					} catch (Exception e) {
						Log.w(LOGTAG, "push connection failed, retry in " + wait + " ms", e);
					}
					try {
						Thread.sleep(wait);
					} catch (InterruptedException e) {
						// An interrupt ends the worker with no further attempt.
						return;
					}
					wait = Math.min(wait * 2, MAX_RETRY);
				}
			}
		}.start();
	}

	public void stopService() {
		stopped = true;
		disconnect();
	}

	public String getUsername() {
		return prefs.getString(KEY_USERNAME, "");
	}

	public synchronized boolean isConnected() {
		return connection != null && connection.isAuthenticated();
	}

	private void connect() throws XMPPException {
		String username = getUsername();
		String password = prefs.getString(KEY_PASSWORD, "");
		XMPPConnection conn = open();
		try {
			try {
				// Any login failure is taken as a missing account: a fresh connection registers it
				// in-band and logs in once more, and a second failure goes to the outer catch.
				conn.login(username, password, resource);
			} catch (XMPPException e) {
				conn.disconnect();
				conn = open();
				new AccountManager(conn).createAccount(username, password);
				conn.login(username, password, resource);
			}
			// Presence is sent here by hand, carrying the caller's priority, because open() turns
			// automatic presence off.
			conn.sendPacket(new Presence(Presence.Type.available, null, priority, Presence.Mode.available));
		} catch (XMPPException e) {
			conn.disconnect();
			throw e;
		}
		synchronized (this) {
			connection = conn;
		}
		// stopService may have run during login and found connection still null; this closes the
		// connection just published.
		if (stopped) {
			disconnect();
		}
	}

	private XMPPConnection open() throws XMPPException {
		ConnectionConfiguration config = new ConnectionConfiguration(host, port, host);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setSendPresence(false);
		config.setReconnectionAllowed(true);
		XMPPConnection conn = new XMPPConnection(config);
		conn.connect();
		// Each connection gets its own listener, including the one opened for registration. The
		// filter passes only packets with the notification extension, so getExtension finds it.
		conn.addPacketListener(new PacketListener() {

			@Override
			public void processPacket(Packet packet) {
				DefaultPacketExtension ext = (DefaultPacketExtension) packet.getExtension(ELEMENT, NAMESPACE);
				NotificationReceiver.show(context, new NotificationData(ext.getValue("title"), ext.getValue("message"), ext.getValue("uri")));
			}
		}, new PacketExtensionFilter(ELEMENT, NAMESPACE));
		return conn;
	}

	/**
	 * Uses the same lock as isConnected and the publish in connect; with nothing connected it does
	 * nothing.
	 */
	private synchronized void disconnect() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
}
