/*
 * Holds at most one authenticated XMPP connection and the chats opened on it, and changes both
 * only under the instance's lock. login connects, can register the account in-band, and attaches a
 * listener that turns each incoming chat message into a stored MessageDto, a notification and an
 * app broadcast. send and ping act on whatever connection is current. disconnect drops the
 * connection, the user and every cached chat together.
 */
package com.jalrarix.im.client;

import android.content.Context;
import android.util.Log;

import com.jalrarix.im.client.db.MessageDBService;
import com.jalrarix.im.client.dto.MessageData;
import com.jalrarix.im.client.dto.MessageDto;
import com.jalrarix.im.client.dto.NotificationData;
import com.jalrarix.im.client.listener.Notifier;
import com.jalrarix.im.client.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Owns the XMPP connection of the IM account. A chat message carries the text, or the file URL
 * for an image or voice clip, as its body, and its type (0 text, 1 image, 2 voice) in a child
 * element {@code <im xmlns="rick:message"><type>1</type></im>} (absent means text).
 */
public class XmppManager {

	private static final String LOGTAG = LogUtil.makeLogTag(XmppManager.class);
	static final String EXTENSION = "im";
	static final String EXTENSION_NAMESPACE = "rick:message";
	private static final String RESOURCE = "android";
	private static final int PING_TIMEOUT = 5000;

	private final Context context;
	private final IMManager imManager;
	private XMPPConnection connection;
	/**
	 * Username of the current connection; disconnect resets it to null along with the connection.
	 */
	private String user;
	/**
	 * Chats keyed by the bare peer name; they belong to the current connection only.
	 */
	private final Map<String, Chat> chats = new HashMap<String, Chat>();

	XmppManager(Context context, IMManager imManager) {
		this.context = context;
		this.imManager = imManager;
	}

	public Context getContext() {
		return context;
	}

	public IMManager getImManager() {
		return imManager;
	}

	/** Logs the account in, first registering it in-band if register is set and login fails. */
	synchronized boolean login(IMAccount account, boolean register) {
		String name = account.getUsername();
		// An authenticated connection for the same name is reused; a different name or a lost
		// login reconnects from scratch.
		if (connection != null && connection.isAuthenticated() && name.equals(user)) {
			return true;
		}
		disconnect();
		XMPPConnection conn = null;
		try {
			conn = connect(name);
			try {
				conn.login(name, account.getPassword(), RESOURCE);
			} catch (XMPPException e) {
				// The failed connection is closed and a fresh one is opened before registering.
				conn.disconnect();
				conn = null;
				if (!register) {
					// Without register, a failed login is rethrown and reported as false below.
					throw e;
				}
				Log.i(LOGTAG, "login failed, registering " + name);
				conn = connect(name);
				new AccountManager(conn).createAccount(name, account.getPassword());
				conn.login(name, account.getPassword(), RESOURCE);
			}
			// connection and user are set only after full success, so a failed attempt leaves the
			// manager disconnected.
			connection = conn;
			user = name;
			return true;
		} catch (Exception e) {
			Log.w(LOGTAG, "login of " + name + " failed", e);
			if (conn != null) {
				conn.disconnect();
			}
			return false;
		}
	}

	private XMPPConnection connect(final String me) throws XMPPException {
		IMConfiguration cfg = imManager.getConfiguration();
		// The configured host serves both as the host and as the service name.
		ConnectionConfiguration config = new ConnectionConfiguration(cfg.getImHost(), cfg.getImPort(), cfg.getImHost());
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(true);
		final XMPPConnection conn = new XMPPConnection(config);
		conn.connect();
		// The listener captures the login name, which becomes the touser of every stored incoming
		// message.
		conn.addPacketListener(new PacketListener() {

			@Override
			public void processPacket(Packet packet) {
				onMessage(me, (Message) packet);
			}
		}, new PacketTypeFilter(Message.class));
		return conn;
	}

	synchronized void disconnect() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
		user = null;
		// Chats belong to the old connection, so they are dropped with it.
		chats.clear();
	}

	/** A chat with the bare "uid|role" user, or null while not logged in. */
	synchronized Chat getChat(String you) {
		if (connection == null || !connection.isAuthenticated()) {
			return null;
		}
		Chat chat = chats.get(you);
		if (chat == null) {
			// Created once per peer and reused until disconnect clears the map.
			chat = connection.getChatManager().createChat(you + "@" + connection.getServiceName(), null);
			chats.put(you, chat);
		}
		return chat;
	}

	boolean send(Chat chat, String body, int type) {
		if (chat == null) {
			return false;
		}
		Message message = new Message();
		message.setBody(body);
		// The type travels as a child "type" element of the im extension; a message without it is
		// read as text.
		DefaultPacketExtension extension = new DefaultPacketExtension(EXTENSION, EXTENSION_NAMESPACE);
		extension.setValue("type", String.valueOf(type));
		message.addExtension(extension);
		try {
			chat.sendMessage(message);
			return true;
		} catch (Exception e) {
			Log.w(LOGTAG, "send failed", e);
			return false;
		}
	}

	/** Whether the server answers a ping on the current connection. */
	boolean ping() {
		XMPPConnection conn;
		// Only the reference is read under the lock, so the wait of up to five seconds below
		// doesn't block login or disconnect.
		synchronized (this) {
			conn = connection;
		}
		if (conn == null || !conn.isAuthenticated()) {
			return false;
		}
		IQ ping = new IQ() {

			@Override
			public String getChildElementXML() {
				return "<ping xmlns=\"urn:xmpp:ping\"/>";
			}
		};
		ping.setTo(conn.getServiceName());
		// The collector is registered before sending so the reply can't arrive unseen, and it is
		// cancelled in finally to unregister it.
		PacketCollector collector = conn.createPacketCollector(new PacketIDFilter(ping.getPacketID()));
		try {
			conn.sendPacket(ping);
			// Any packet carrying the ping's id within PING_TIMEOUT counts as an answer; null
			// means a timeout.
			return collector.nextResult(PING_TIMEOUT) != null;
		} catch (Exception e) {
			return false;
		} finally {
			collector.cancel();
		}
	}

	/** Stores an incoming chat message, posts a notification and broadcasts it. */
	private void onMessage(String me, Message message) {
		// Bodiless, error, group and headline messages are ignored.
		if (message.getBody() == null || message.getType() == Message.Type.error || message.getType() == Message.Type.groupchat
				|| message.getType() == Message.Type.headline) {
			return;
		}
		// Only the local part of the sender's JID is kept as the peer name.
		String from = StringUtils.parseName(message.getFrom());
		int type = IMManager.TYPE_TEXT;
		DefaultPacketExtension extension = (DefaultPacketExtension) message.getExtension(EXTENSION, EXTENSION_NAMESPACE);
		if (extension != null) {
			try {
				// A missing or non-numeric value is caught and leaves the type as text; trim
				// allows surrounding spaces, e.g. " 2 " gives voice.
				type = Integer.parseInt(extension.getValue("type").trim());
			} catch (Exception e) {
				Log.w(LOGTAG, "bad message type from " + from);
			}
		}
		String body = message.getBody();
		// For text url is empty; for files both url and message hold the received URL.
		MessageDto dto = new MessageDto(System.currentTimeMillis(), from, me, type == IMManager.TYPE_TEXT ? "" : body, body,
				IMManager.STATUS_SENT, type);
		// The row id links the broadcast back to the stored message.
		int id = MessageDBService.getDBService(context).saveMessageDtoWithId(dto);
		// Files appear in the notification as a fixed label instead of their URL.
		String text = type == IMManager.TYPE_IMAGE ? "[图片]" : type == IMManager.TYPE_VOICE ? "[语音]" : body;
		new Notifier(this).notify(new NotificationData(imManager.getConfiguration().getAppName(), text));
		imManager.broadcast(new MessageData(MessageData.NAMESPACE_CHAT, from, id));
	}
}

