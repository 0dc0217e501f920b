package com.jalrarix.im;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

/** A plain Smack client on the stand-in prosody, and waiting that keeps the main looper running. */
final class XmppTestSupport {

	static final String DOMAIN = "chat-server.example";

	static XMPPConnection newAccount(String name) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration(DOMAIN, 6222, DOMAIN);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection conn = new XMPPConnection(config);
		conn.connect();
		new AccountManager(conn).createAccount(name, "123456");
		conn.login(name, "123456", "test");
		return conn;
	}

	static boolean await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	private XmppTestSupport() {
	}
}
