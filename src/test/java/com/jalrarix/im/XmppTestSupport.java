/*
 * Connects a plain Smack client to DOMAIN on port 6222 without TLS, registers the named user with
 * password 123456 and logs in under resource test. The live connection it returns must be
 * disconnected by the caller. await simply delegates to AppTestSupport.
 */
package com.jalrarix.im;

import com.jalrarix.bdecoration.AppTestSupport;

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
		return AppTestSupport.await(condition);
	}

	private XmppTestSupport() {
	}
}
