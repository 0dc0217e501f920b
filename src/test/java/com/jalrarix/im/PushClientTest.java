package com.jalrarix.im;

import static com.jalrarix.im.XmppTestSupport.DOMAIN;
import static com.jalrarix.im.XmppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jalrarix.androidpn.client.PullServiceManager;
import com.jalrarix.androidpn.client.dto.NotificationData;
import com.jalrarix.androidpn.client.receiver.NotificationReceiver;
import com.jalrarix.bdecoration.apn.APNActivity;
import com.jalrarix.bdecoration.apn.PushServiceUtil;
import com.jalrarix.bdecoration.application.DecorationApplication;

import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Needs prosody from stubs/start; the test plays the push server as another XMPP client. */
@RunWith(RobolectricTestRunner.class)
public class PushClientTest {

	@Test
	public void pushedMessageBecomesNotificationThatOpensCallback() throws Exception {
		DecorationApplication app = (DecorationApplication) RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		new NotificationReceiver().onReceive(app, new Intent());
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

		new PushServiceUtil().startPNService(app, app, 1, null, "");
		final PullServiceManager manager = app.getPullServiceManager();
		new PushServiceUtil().startPNService(app, app, 1, null, "");
		assertSame(manager, app.getPullServiceManager());
		assertTrue(await(() -> manager.isConnected()));
		XMPPConnection server = XmppTestSupport.newAccount("pushserver" + System.nanoTime());
		try {
			String uri = "{\"apn_type\":\"system_msg\",\"apn_detail_type\":\"system_msg\",\"apn_detail_id\":\"7\"}";
			Message push = new Message(manager.getUsername() + "@" + DOMAIN, Message.Type.normal);
			DefaultPacketExtension ext = new DefaultPacketExtension("notification", "androidpn:iq:notification");
			ext.setValue("title", "系统消息");
			ext.setValue("message", "您有一条新消息");
			ext.setValue("uri", StringUtils.escapeForXML(uri));
			push.addExtension(ext);
			server.sendPacket(push);

			assertTrue(await(() -> !shadowOf(nm).getAllNotifications().isEmpty()));
			List<Notification> posted = shadowOf(nm).getAllNotifications();
			assertEquals(1, posted.size());
			Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
			assertEquals(APNActivity.class.getName(), tap.getComponent().getClassName());
			NotificationData data = (NotificationData) tap.getSerializableExtra("NOTIFICATION_DATA");
			assertEquals("系统消息", data.getTitle());
			assertEquals("您有一条新消息", data.getMessage());
			assertEquals(uri, data.getUri());
		} finally {
			server.disconnect();
			app.removePullServiceManager();
		}
		assertFalse(manager.isConnected());
	}
}
