/*
 * Drives the app's push and chat paths end to end under Robolectric. A second XMPP connection on
 * port 6222 sends packets to the account the app logs in with, and the tests find the
 * notifications the app posts and follow their tap intents into the screens they open. Other tests
 * broadcast connectivity, boot and start intents to check when the push client and the reminder
 * flag are set up. The last test feeds WXEntryApp a recording IWXAPI to check what a share sends.
 * setUp resets the server before each test, and tearDown closes the extra connection, the push
 * client and the IM connection so none carries into the next test.
 */
package com.jalrarix.bdecoration.jobs;

import static com.jalrarix.bdecoration.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalrarix.androidpn.client.PullServiceManager;
import com.jalrarix.androidpn.client.dto.NotificationData;
import com.jalrarix.bdecoration.AppTestSupport;
import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.apn.APNActivity;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.receiver.FirstStartBroadcastRecevier;
import com.jalrarix.bdecoration.ui.HomeActivity;
import com.jalrarix.bdecoration.ui.LoginActivity;
import com.jalrarix.bdecoration.ui.im.IMActivity;
import com.jalrarix.bdecoration.ui.systemmessage.SystemMessageDetailActivity;
import com.jalrarix.core.sop.bean.Share;
import com.jalrarix.core.sop.bean.ShareType;
import com.jalrarix.core.sop.weixin.WXEntryApp;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;
import com.jalrarix.im.client.IMManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXTextObject;

import java.util.List;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Push and chat notifications, the receivers, sharing to WeChat. Needs stubs/start (prosody, API). */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
	/**
	 * Serves as the host and the service name in client(), and as the domain part of every address
	 * a push or chat is sent to.
	 */
	private static final String DOMAIN = "chat-server.example";
	/**
	 * Push URI whose apn_type selects the system message route; its apn_detail_id value comes back
	 * as the "mid" extra of the detail screen. It is sent XML-escaped inside a push packet, and
	 * raw through NotificationData.
	 */
	private static final String SYSTEM_MSG = "{\"apn_type\":\"system_msg\",\"apn_detail_type\":\"system_msg\",\"apn_detail_id\":\"30022\"}";
	private DecorationApplication app;
	private NotificationManager nm;
	/**
	 * Holds only the last connection client() made; tearDown disconnects it when a test made one.
	 */
	private XMPPConnection other;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetServer();
		app = (DecorationApplication) RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void tearDown() {
		if (other != null) {
			other.disconnect();
		}
		// The IM manager is reached through a static getter, so without this disconnect its
		// connection would outlast the test, as would a push client started by a connectivity
		// broadcast.
		app.removePullServiceManager();
		IMManager.getIMManager().disconnect();
	}

	/** Another XMPP client on the stand-in prosody, as the push server or a chatting customer. */
	private XMPPConnection client(String name) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration(DOMAIN, 6222, DOMAIN);
		// Security is disabled so the connection to port 6222 runs without TLS.
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		other = new XMPPConnection(config);
		other.connect();
		// Each call registers a new account with the fixed password before logging in; callers add
		// System.nanoTime() to the name so the registration never meets an existing account.
		new AccountManager(other).createAccount(name, "123456");
		other.login(name, "123456", "test");
		return other;
	}

	private static APNActivity apn(NotificationData data) {
		// The data goes under the NOTIFICATION_DATA extra, and setup() runs the activity through
		// creation, so whatever routing it does is done when this returns.
		return Robolectric.buildActivity(APNActivity.class, new Intent().putExtra("NOTIFICATION_DATA", data)).setup().get();
	}

	/** Broadcasts as the system does, to the receivers the manifest declares. */
	private void send(Intent intent) {
		app.sendBroadcast(intent);
		// Idling the main looper runs the receivers before send returns, so callers can check
		// their effects on the next line.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent tap(Notification n) {
		// The intent saved in the notification's content PendingIntent is what a tap would start.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/** The first posted notification whose tap opens the given screen, or null. */
	private Intent posted(Class<?> opens) {
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// Matches on the component class name of the tap intent, taking notifications in the
			// order the shadow lists them.
			if (tap(n).getComponent().getClassName().equals(opens.getName())) {
				return tap(n);
			}
		}
		return null;
	}

	@Test
	public void pushToPullAccountPostsNotificationThatOpensTheSystemMessage() throws Exception {
		AppTestSupport.loginDesigner();
		// After login, the connectivity broadcast is what creates the push client; without it
		// getPullServiceManager would have nothing to connect.
		send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		final PullServiceManager manager = app.getPullServiceManager();
		assertTrue(await(manager::isConnected));
		// The push goes to the push client's own username at DOMAIN and carries a notification
		// extension in the androidpn:iq:notification namespace with title, message and uri fields.
		Message push = new Message(manager.getUsername() + "@" + DOMAIN, Message.Type.normal);
		DefaultPacketExtension ext = new DefaultPacketExtension("notification", "androidpn:iq:notification");
		ext.setValue("title", "系统消息");
		ext.setValue("message", "平台服务协议更新通知");
		// The JSON quotes are escaped so the uri field stays well-formed XML inside the packet.
		ext.setValue("uri", StringUtils.escapeForXML(SYSTEM_MSG));
		push.addExtension(ext);
		client("push" + System.nanoTime()).sendPacket(push);
		assertTrue(await(() -> posted(APNActivity.class) != null));

		// Replays the tap: APNActivity finishes at once and forwards to the system message detail
		// with 30022 as "mid".
		APNActivity apn = Robolectric.buildActivity(APNActivity.class, posted(APNActivity.class)).setup().get();
		assertTrue(apn.isFinishing());
		Intent open = shadowOf(apn).getNextStartedActivity();
		assertEquals(SystemMessageDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("30022", open.getStringExtra("mid"));
		final SystemMessageDetailActivity detail = Robolectric.buildActivity(SystemMessageDetailActivity.class, open).setup().get();
		final TextView title = (TextView) detail.findViewById(R.id.context_title);
		// The title is filled in only after the detail loads, hence the await.
		assertTrue(await(() -> "平台服务协议更新通知".equals(title.getText().toString())));
		// Closing it, with the home screen not in front, goes on through the launcher.
		detail.findViewById(R.id.back).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pushTapChecksLoginAndUri() throws Exception {
		// Before any login the tap leads to LoginActivity, whatever the URI holds.
		APNActivity apn = apn(new NotificationData("t", "m", SYSTEM_MSG));
		assertTrue(apn.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(apn).getNextStartedActivity().getComponent().getClassName());

		AppTestSupport.loginDesigner();
		// Once logged in, a "case" URI finishes without starting anything, and a URI that is not
		// JSON falls back to HomeActivity.
		apn = apn(new NotificationData("t", "m", "{\"apn_type\":\"case\",\"apn_detail_type\":\"case\",\"apn_detail_id\":\"1\"}"));
		assertTrue(apn.isFinishing());
		assertNull(shadowOf(apn).getNextStartedActivity());
		apn = apn(new NotificationData("t", "m", "not json"));
		assertTrue(apn.isFinishing());
		assertEquals(HomeActivity.class.getName(), shadowOf(apn).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chatMessageNotifiesAndMarksTheMessageTabUntilRead() throws Exception {
		AppTestSupport.login(AppTestSupport.COMPANY_PHONE, AppTestSupport.COMPANY_PASSWORD);
		// The company account's IM connection must be up before the peer sends, or the chat would
		// have no receiver.
		assertTrue(await(() -> IMManager.getIMManager().isConnectedWithCheckPackage()));
		String me = IMManager.getIMManager().getPullAccount().getUsername();
		ActivityController<HomeActivity> shown = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = shown.get();
		RadioButton messageTab = (RadioButton) ((RadioGroup) home.findViewById(R.id.indicator_home)).getChildAt(1);
		// Child 1 of the indicator is the message tab; its top drawable tells read from unread.
		assertEquals(R.drawable.icon_message, icon(messageTab));

		// Unique for each run, and in the same id|suffix form as the app's own IM usernames.
		String peer = System.nanoTime() + "|zxb_c";
		Message chat = new Message(me + "@" + DOMAIN, Message.Type.chat);
		chat.setBody("你好，想咨询装修");
		client(peer).sendPacket(chat);
		assertTrue(await(() -> !shadowOf(nm).getAllNotifications().isEmpty()));
		assertTrue(await(() -> icon(messageTab) == R.drawable.icon_message_unread));
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		// Exactly one notification is posted, for the chat alone, and its ticker text is the
		// message body.
		assertEquals(1, posted.size());
		assertEquals("你好，想咨询装修", posted.get(0).tickerText.toString());
		Intent open = tap(posted.get(0));
		assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());

		// HomeActivity is single-task: the tap reaches the open home screen, which shows the message tab.
		ViewPager vp = (ViewPager) home.findViewById(R.id.vp_home);
		assertEquals(0, vp.getCurrentItem());
		// Delivering the tap intent to the running home screen moves the pager from page 0 to page
		// 1.
		shown.newIntent(open);
		assertEquals(1, vp.getCurrentItem());
		// Reaches the list inside the pull-to-refresh wrapper on the message page, which is item 1
		// of the pager adapter.
		ListView list = ((PullToRefreshListView) ((FragmentPagerAdapter) vp.getAdapter()).getItem(1).getView().findViewById(R.id.pull_listview))
				.getActureListView();
		assertTrue(await(() -> list.getCount() == 1));
		// Clicking the single conversation starts the chat screen with the peer's name in the
		// "YOU" extra.
		list.performItemClick(null, 0, 0);
		Intent talk = shadowOf(home).getNextStartedActivity();
		assertEquals(peer, talk.getStringExtra("YOU"));
		// The home screen is paused while the chat screen opens and resumed afterwards; the tab
		// icon is checked as read only after that resume.
		shown.pause();
		Robolectric.buildActivity(IMActivity.class, talk).setup();
		await(() -> true);
		shown.resume();
		assertEquals(R.drawable.icon_message, icon(messageTab));
	}

	private static int icon(RadioButton tab) {
		// Index 1 of getCompoundDrawables is the top drawable, and the shadow reports the resource
		// id it was created from.
		return shadowOf(tab.getCompoundDrawables()[1]).getCreatedFromResId();
	}

	@Test
	public void connectivityChangeRestartsPushOnlyWhileEnabled() throws Exception {
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		app.enablePushNotification(false);
		// With push disabled the broadcast creates no push client at all.
		send(change);
		assertNull(app.getPullServiceManager());

		app.enablePushNotification(true);
		send(change);
		final PullServiceManager first = app.getPullServiceManager();
		assertTrue(await(first::isConnected));
		// Each further change while push is enabled replaces the client: the old instance is
		// disconnected and a new one connects.
		send(change);
		final PullServiceManager second = app.getPullServiceManager();
		assertNotSame(first, second);
		assertFalse(first.isConnected());
		assertTrue(await(second::isConnected));
	}

	@Test
	public void bootAndStartupSetTheReminderOnlyWithPushOn() throws Exception {
		// Preference key the receivers set once they have handled the reminder; it is read from
		// the default shared preferences.
		String flag = "PREFERENCE_MESSAGE_NOTIFY_HAS_SETTED";
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		app.enablePushNotification(false);
		send(new Intent(FirstStartBroadcastRecevier.BOOT_ACTION));
		// Neither boot nor start sets the flag while push is off.
		send(new Intent(FirstStartBroadcastRecevier.START_ACTION));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(flag, false));

		app.enablePushNotification(true);
		send(new Intent(FirstStartBroadcastRecevier.START_ACTION));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(flag, false));
		// Clearing the preferences between the two broadcasts shows that boot sets the flag by
		// itself, not only start.
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		send(new Intent(FirstStartBroadcastRecevier.BOOT_ACTION));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(flag, false));
		// Every listed reminder time (2013) has passed, so no alarm is queued.
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void weChatShareSendsTextToSessionAndTimeline() {
		Share share = new Share();
		share.setShareType(ShareType.TXT);
		share.setTitle("我的案例");
		share.setDescription("现代简约三居");
		// This IWXAPI exposes appId, sent and registerResult directly, so the test can read what
		// each WXEntryApp registered and sent.
		IWXAPI api = new IWXAPI();
		new WXEntryApp(app, share, api);
		// The second share turns on friend circle and adds a 600x600 thumbnail, which sends it to
		// the timeline scene.
		share.setFriendCircle(true);
		share.setThumb(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888));
		new WXEntryApp(app, share, api);
		assertEquals("wx0000000000000000", api.appId);
		assertEquals(2, api.sent.size());

		SendMessageToWX.Req session = api.sent.get(0), timeline = api.sent.get(1);
		assertEquals(SendMessageToWX.Req.WXSceneSession, session.scene);
		assertEquals("我的案例", session.message.title);
		assertEquals("现代简约三居", ((WXTextObject) session.message.mediaObject).text);
		// The transaction id begins with the share type name, TXT.
		assertTrue(session.transaction.startsWith("TXT"));
		assertNull(session.message.thumbData);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.scene);
		// For the timeline, the title is the title and the description joined by a space; the
		// session share carries the description in the text object instead.
		assertEquals("我的案例 现代简约三居", timeline.message.title);
		assertEquals("现代简约三居", timeline.message.description);
		// Raw, the bitmap is 600*600*4 = 1,440,000 bytes, so the thumbnail must be scaled or
		// compressed down to 32 KB or less.
		assertTrue(timeline.message.thumbData.length <= 32 * 1024);

		// When registration fails nothing is sent, so the count stays at 2.
		api.registerResult = false;
		new WXEntryApp(app, share, api);
		assertEquals(2, api.sent.size());
	}
}
