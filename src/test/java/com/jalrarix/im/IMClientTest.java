/*
 * Runs the IM client end to end against a live XMPP server on DOMAIN. IMManager is initialised
 * with a configuration naming the broadcast action, domain and port. A second account, created
 * with plain Smack for each test, plays the peer. Incoming messages reach the test as broadcasts
 * for ACTION, picked up by MessageReceiver instances that append to received. The single test then
 * walks through failed login, an offline send, successful login, sending and receiving, the local
 * store, the notification, the history fetch and reconnection. Each step depends on the connection
 * state the step before it left behind.
 */
package com.jalrarix.im;

import static com.jalrarix.im.XmppTestSupport.DOMAIN;
import static com.jalrarix.im.XmppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalrarix.im.client.IMAccount;
import com.jalrarix.im.client.IMBigDataTransListener;
import com.jalrarix.im.client.IMConfiguration;
import com.jalrarix.im.client.IMManager;
import com.jalrarix.im.client.db.MessageDBService;
import com.jalrarix.im.client.dto.MessageData;
import com.jalrarix.im.client.dto.MessageDto;
import com.jalrarix.im.client.dto.NotificationData;
import com.jalrarix.im.client.receiver.MessageReceiver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Needs the stand-ins running (stubs/start): prosody on 6222 and the IM file server on 8484. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IMClientTest {

	private static final String ACTION = "com.jalrarix.im.client.bdecoration.broadcast";

	private Application app;
	private IMManager im;
	private String me;
	private String peer;
	private XMPPConnection peerConn;
	/**
	 * A CopyOnWriteArrayList, because await conditions read this list while receivers are
	 * appending to it.
	 */
	private final List<MessageData> received = new CopyOnWriteArrayList<MessageData>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		IMManager.init(app, new IMConfiguration(Activity.class.getName(), ACTION, "com.jalrarix.im.client.bdecoration.heartbeat", "装修宝",
				android.R.drawable.stat_notify_chat, "1234567890", DOMAIN, 6222, "http://chat-server.example:8484/im-server/file_api.do",
				Activity.class.getName()));
		im = IMManager.getIMManager();
		// nanoTime gives fresh user names on every run, so registering accounts never collides
		// with accounts left on the server by earlier runs.
		long id = System.nanoTime();
		me = id + "|zxb_b_d";
		peer = id + "|zxb_c";
		peerConn = XmppTestSupport.newAccount(peer);
		// This receiver listens to the peer's conversation in every namespace and feeds received.
		app.registerReceiver(receiver(peer, MessageData.NAMESPACE_ALL), new IntentFilter(ACTION));
	}

	@After
	public void tearDown() {
		im.disconnect();
		peerConn.disconnect();
	}

	private MessageReceiver receiver(final String chater, final String namespace) {
		return new MessageReceiver() {

			@Override
			public String getChater() {
				return chater;
			}

			@Override
			public String getNamespace() {
				return namespace;
			}

			@Override
			public void dealMessage(MessageData messageData) {
				received.add(messageData);
			}
		};
	}

	private int send(MessageDto dto) {
		final AtomicInteger result = new AtomicInteger();
		IMBigDataTransListener listener = new IMBigDataTransListener() {

			@Override
			public void onResult(int r) {
				result.set(r);
			}
		};
		im.sendText(im.getChat(peer), dto, listener);
		// The asserted codes only appear if sendText calls the listener before it returns; a later
		// callback would leave 0 here.
		return result.get();
	}

	private void sendFromPeer(String body) {
		Message m = new Message(me + "@" + DOMAIN, Message.Type.chat);
		m.setBody(body);
		peerConn.sendPacket(m);
	}

	@Test
	public void registersThenChatsBothWays() throws Exception {
		final List<MessageData> history = new CopyOnWriteArrayList<MessageData>();
		app.registerReceiver(new MessageReceiver() {

			@Override
			public String getChater() {
				return "";
			}

			@Override
			public String getNamespace() {
				return MessageData.NAMESPACE_HISTORY;
			}

			@Override
			public void dealMessage(MessageData messageData) {
				history.add(messageData);
			}
		}, new IntentFilter(ACTION));
		// This receiver also appends to received but listens for an unrelated chater. The later
		// size-1 check therefore proves that a message is dispatched only to receivers for its own
		// chater.
		app.registerReceiver(receiver("someone|zxb_c", MessageData.NAMESPACE_ALL), new IntentFilter(ACTION));

		im.setAccount(new IMAccount(me, "123456"));
		// me has no account on the server yet, so this login returns 32, the same failure code the
		// send below gets. After login(true) succeeds, a later login(false) succeeds too.
		assertEquals(32, im.login(false));
		assertNull(im.getChat(peer));
		// With no login, getChat gives null, and sendText reports 32 through its listener.
		assertEquals(32, send(new MessageDto(1, me, peer, "", "offline", 11, 0)));
		assertEquals(31, im.login(true));
		assertEquals(me, im.getPullAccount().getUsername());

		PacketCollector collector = peerConn.createPacketCollector(new PacketTypeFilter(Message.class));
		assertEquals(31, send(new MessageDto(System.currentTimeMillis(), me, peer, "", "你好", 11, 0)));
		// Waits up to 5000 ms for the peer's connection to see the outgoing message.
		Message out = (Message) collector.nextResult(5000);
		assertEquals("你好", out.getBody());
		assertEquals(me, StringUtils.parseName(out.getFrom()));

		sendFromPeer("在吗");
		assertTrue(await(() -> !received.isEmpty()));
		assertEquals(MessageData.NAMESPACE_CHAT, received.get(0).getNamespace());
		assertEquals(peer, received.get(0).getChater());
		assertEquals(1, received.size());
		// Besides the broadcast, the incoming message is stored with peer as sender, me as
		// receiver and type 0, and it counts as one unread message.
		MessageDto in = MessageDBService.getDBService(app).getLastMessageDtoBoth(peer, me);
		assertEquals("在吗", in.getMessage());
		assertEquals(peer, in.getFromuser());
		assertEquals(me, in.getTouser());
		assertEquals(0, in.getType());
		assertEquals(1, MessageDBService.getDBService(app).getUnreadMessageCountByFromUser(peer, me));

		// The one incoming message posts exactly one notification. Tapping it opens the configured
		// activity with new-task, single-top and clear-top flags and carries the text as
		// NOTIFICATION_DATA.
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(Activity.class.getName(), tap.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, tap.getFlags());
		assertEquals("在吗", ((NotificationData) tap.getSerializableExtra("NOTIFICATION_DATA")).getMessage());

		// History arrives only after getAllMessageOfUser, and only at the NAMESPACE_HISTORY
		// receiver; received keeps its single entry.
		assertTrue(history.isEmpty());
		assertEquals(31, im.getAllMessageOfUser());
		assertTrue(await(() -> !history.isEmpty()));
		assertEquals(1, received.size());

		// Once disconnected, the history call returns 32. The peer's message sent meanwhile is
		// delivered after the next login, bringing received to 2.
		im.disconnect();
		assertFalse(im.isConnectedWithCheckPackage());
		assertEquals(32, im.getAllMessageOfUser());
		sendFromPeer("离线消息");
		assertEquals(31, im.login(false));
		assertTrue(await(() -> received.size() == 2));
		assertEquals("离线消息", MessageDBService.getDBService(app).getLastMessageDtoBoth(peer, me).getMessage());
	}
}
