/*
 * Tests the IM chat screen end to end against the chat and file servers. setUp resets the server
 * data, turns on touch mode and logs the manager in with IM online; each test then opens a chat
 * from the contacts tab, the messages tab or a direct intent. A second XMPP connection plays the
 * customer: it sends messages tagged with an "im" element whose type is 0 for text, 1 for image
 * and 2 for voice, and it collects what the app sends back. Images and voice travel as uploaded
 * file URLs, and the tests compare the downloaded bytes with the originals.
 */
package com.jalrarix.bdecoration.jobs;

import static com.jalrarix.bdecoration.AppTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarix.bdecoration.AppTestSupport;
import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.ui.HomeActivity;
import com.jalrarix.bdecoration.ui.contacts.ContactManageActivity;
import com.jalrarix.bdecoration.ui.contacts.GroupListAdapter;
import com.jalrarix.bdecoration.ui.contacts.GroupManager;
import com.jalrarix.bdecoration.ui.fragment.MessageFragment;
import com.jalrarix.bdecoration.ui.im.IMActivity;
import com.jalrarix.bdecoration.ui.im.ImageFullScreenActivity;
import com.jalrarix.bdecoration.ui.im.adapter.MessageAdapter;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;
import com.jalrarix.im.client.IMManager;
import com.jalrarix.im.client.dto.MessageDto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.time.Duration;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A chat with a customer, whose app a second XMPP account on the stand-in prosody plays. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	/** The chats run as the project manager (the designer's IM account is busy with other tests). */
	static final String DOMAIN = "chat-server.example", ME = "10002|zxb_b_p";

	/**
	 * Built in setUp; tests reach the contacts and messages tabs through it.
	 */
	private ActivityController<HomeActivity> home;
	/**
	 * Stays null unless a test connects a customer; tearDown disconnects it.
	 */
	private XMPPConnection peer;
	/**
	 * Collects every Message the customer receives; received() drains it in order, so packets it
	 * skips are gone for good.
	 */
	private PacketCollector got;
	/**
	 * Set by open(); last() and the row helpers read the newest chat screen and its list.
	 */
	private IMActivity chat;
	/**
	 * Holds the inner ListView of the chat's pull-to-refresh view, which is what holds the message
	 * rows.
	 */
	private ListView list;

	/**
	 * Logs a seeded user in through the launcher and opens the home screen (with im: once the IM account is online).
	 * GroupManager, a singleton that keeps the application it was built in, is dropped as a new process would.
	 */
	static ActivityController<HomeActivity> openHome(String phone, String password, boolean im) throws Exception {
		// Cleared so that the singleton is rebuilt against this test's application.
		ReflectionHelpers.setStaticField(GroupManager.class, "instance", null);
		((DecorationApplication) RuntimeEnvironment.getApplication()).setFirst();
		// Gets back the intent that the launcher passes on after a successful login.
		Intent next = AppTestSupport.login(phone, password);
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup();
		// IM counts as online once the client holds a chat for "0|zxb_c"; if await gives up first,
		// the test fails here.
		if (im && !await(() -> IMManager.getIMManager().getChat("0|zxb_c") != null)) {
			throw new AssertionError("IM not online");
		}
		return home;
	}

	/** The customer's app: its IM account "<id>|zxb_c", registered in-band when new. */
	static XMPPConnection peer(String id) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration(DOMAIN, 6222, DOMAIN);
		// No TLS is negotiated on this connection.
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection conn = new XMPPConnection(config);
		conn.connect();
		try {
			// Creating an account that already exists throws XMPPException, which is ignored, so
			// the same customer id can be reused across tests.
			new AccountManager(conn).createAccount(id + "|zxb_c", "123456");
		} catch (XMPPException e) {
			// registered before
		}
		// The nanoTime resource makes each connection a separate session of the same account.
		conn.login(id + "|zxb_c", "123456", "t" + System.nanoTime());
		return conn;
	}

	/** A message from the customer's app: text, or an uploaded file's URL, with its type. */
	static void send(XMPPConnection peer, String body, int type) {
		// Addressed to the manager's bare account, so the server routes it to whichever session
		// the app holds.
		Message m = new Message(ME + "@" + DOMAIN, Message.Type.chat);
		m.setBody(body);
		// received() matches this same element and attribute on the messages the app sends.
		DefaultPacketExtension ext = new DefaultPacketExtension("im", "rick:message");
		ext.setValue("type", String.valueOf(type));
		m.addExtension(ext);
		peer.sendPacket(m);
	}

	/** Uploads a file as the customer's app does; returns its URL. */
	static String upload(File file) throws Exception {
		HttpPost post = new HttpPost("http://chat-server.example:8484/im-server/file_api.do");
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("file", new FileBody(file));
		post.setEntity(entity);
		// The server answers with JSON; its url field becomes the message body.
		String json = EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity(), "UTF-8");
		return new org.json.JSONObject(json).getString("url");
	}

	static File png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encodes a fully transparent 320 by 240 bitmap as PNG.
		Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return file(".png", out.toByteArray());
	}

	/** An AMR-NB clip of one second (50 frames of 12.2 kbit/s). */
	static File amr() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The AMR file header comes first, before the 50 frames.
		out.write("#!AMR\n".getBytes("US-ASCII"));
		for (int i = 0; i < 50; i++) {
			// Each frame is one header byte plus 31 zero bytes, so the file is 6 + 50 × 32 = 1606
			// bytes.
			out.write(0x3C);
			out.write(new byte[31]);
		}
		return file(".amr", out.toByteArray());
	}

	static File file(String suffix, byte[] bytes) throws Exception {
		// The suffix keeps the file's extension, so the uploaded name ends in .png or .amr.
		File f = File.createTempFile("peer", suffix);
		try (FileOutputStream o = new FileOutputStream(f)) {
			o.write(bytes);
		}
		return f;
	}

	@Before
	public void setUp() throws Exception {
		// Every test starts from the same seeded contacts, groups and messages.
		AppTestSupport.resetServer();
		// Touch mode is set before the home screen is built, so its views are created in touch
		// mode.
		touchMode(true);
		home = openHome(AppTestSupport.MANAGER_PHONE, AppTestSupport.MANAGER_PASSWORD, true);
	}

	@After
	public void tearDown() throws Exception {
		// Touch mode is switched back off so later tests start outside it.
		touchMode(false);
		if (peer != null) {
			peer.disconnect();
		}
	}

	/** A finger on the screen, as when a user opens a chat, puts the screen in touch mode. */
	private static void touchMode(boolean on) throws Exception {
		((Instrumentation) ReflectionHelpers.callStaticMethod(Class.forName("androidx.test.platform.app.InstrumentationRegistry"),
				"getInstrumentation")).setInTouchMode(on);
	}

	/** Opens the home screen's messages tab and returns its conversation list. */
	private ListView conversations() {
		((ViewGroup) home.get().findViewById(R.id.indicator_home)).getChildAt(1).performClick();
		// Unwraps the messages fragment's pull-to-refresh view to reach the ListView of
		// conversations.
		return ((PullToRefreshListView) ContactJobsTest.tab(home.get(), MessageFragment.class).getView()
				.findViewById(R.id.pull_listview)).getActureListView();
	}

	/** 赵女士 (20002) is in the manager's default group; her chat opens from the contacts tab. */
	private void openChat() throws Exception {
		// The collector is made right after connecting, before the chat opens, so it sees
		// everything the manager sends.
		peer = peer("20002");
		got = peer.createPacketCollector(new PacketTypeFilter(Message.class));
		ExpandableListView tree = ContactJobsTest.contacts(home.get());
		// The contacts tree loads asynchronously, so rows must exist before a contact can be
		// looked up.
		assertTrue(await(() -> tree.getChildCount() > 0));
		open(ContactJobsTest.chatWith(home.get(), tree, "我的好友", "赵女士"));
	}

	private void open(Intent intent) throws Exception {
		// Each call builds a fresh chat screen and replaces chat and list.
		chat = Robolectric.buildActivity(IMActivity.class, intent).setup().get();
		list = ((PullToRefreshListView) chat.findViewById(R.id.listview)).getActureListView();
		// The condition holds at once and the result is ignored; the call only lets pending work
		// run before the test goes on.
		await(() -> true);
	}

	/** The last message row on the screen (the chat keeps it in view). */
	private View last() {
		// The child index is the adapter position minus the first visible position; with 12
		// messages and the first visible at 2, that is child 9. When no such row is laid out, an
		// empty detached view is returned, so lookups on it find nothing.
		View v = list.getChildAt(list.getCount() - 1 - list.getFirstVisiblePosition());
		return v == null ? new View(chat) : v;
	}

	private boolean lastHas(String text) {
		return AppTestSupport.texts(last()).contains(text);
	}

	private boolean shown(int id) {
		View v = last().findViewById(id);
		// isShown also needs every ancestor to be visible, so a subview inside a hidden part of
		// the row counts as not shown.
		return v != null && v.isShown();
	}

	/** The next message of this type (and body) that the customer's app receives from the manager. */
	private Message received(int type, String body) {
		// Each nextResult waits up to 15 s and discards packets that don't match; a null result
		// ends the loop in an assertion that quotes the last toast.
		for (Packet p; (p = got.nextResult(15000)) != null;) {
			Message m = (Message) p;
			DefaultPacketExtension e = (DefaultPacketExtension) m.getExtension("im", "rick:message");
			// A null body accepts any text, which is how file messages are matched, since their
			// body is a fresh URL.
			if (m.getFrom().startsWith(ME + "@") && e != null && String.valueOf(type).equals(e.getValue("type"))
					&& (body == null || body.equals(m.getBody()))) {
				return m;
			}
		}
		throw new AssertionError("customer got no message of type " + type + "; " + AppTestSupport.toast());
	}

	private static byte[] get(String url) throws Exception {
		// Downloads the whole body at a URL so uploaded files can be compared byte for byte.
		return EntityUtils.toByteArray(new DefaultHttpClient().execute(new HttpGet(url)).getEntity());
	}

	@Test
	public void textsGoBothWaysAsSendingSentFailedAndResentAndOneIsCopied() throws Exception {
		openChat();
		assertEquals("用户-赵女士", ((TextView) chat.findViewById(R.id.title)).getText().toString());
		EditText text = (EditText) chat.findViewById(R.id.msg);
		View send = chat.findViewById(R.id.send);
		send.performClick();
		// An empty field is refused with a toast, and nothing is sent.
		assertEquals("不能发送空消息", AppTestSupport.toast());

		text.setText("您好，方案已发");
		synchronized (IMManager.getXmppManager()) {
			// the IM client is held, as on a slow network, while the bubble is drawn
			send.performClick();
			assertTrue(await(() -> list.getCount() > 0 && lastHas("您好，方案已发")));
			assertTrue(shown(R.id.sendProgress));
			// The field is cleared as soon as the message is queued, before it is delivered.
			assertEquals("", text.getText().toString());
		}
		// Delivery is awaited only after the monitor has been released.
		received(0, "您好，方案已发");
		// Once the send succeeds, both the spinner and the failure marker are hidden.
		assertTrue(await(() -> !shown(R.id.sendProgress) && !shown(R.id.sendStatus)));

		// With the client disconnected, the next send fails and its row shows the resend marker.
		IMManager.getIMManager().disconnect();
		text.setText("还在吗");
		send.performClick();
		assertTrue(await(() -> lastHas("还在吗") && shown(R.id.sendStatus)));
		// The resend is tapped only after the client has a chat with the customer again.
		assertTrue(await(() -> IMManager.getIMManager().getChat("20002|zxb_c") != null));
		last().findViewById(R.id.sendStatus).performClick();
		await(() -> true);
		received(0, "还在吗");
		assertTrue(await(() -> !shown(R.id.sendStatus) && !shown(R.id.sendProgress)));

		send(peer, "在吗？我想看看效果图", 0);
		assertTrue(await(() -> lastHas("在吗？我想看看效果图") && shown(R.id.from_layout)));
		int pos = list.getCount() - 1;
		// Calls the long-press listener directly, with both position and id set to the last index;
		// item 0 of the dialog that follows copies the text.
		list.getOnItemLongClickListener().onItemLongClick(list, last(), pos, pos);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("在吗？我想看看效果图", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void imagesGoBothWays() throws Exception {
		openChat();
		// Robolectric's activity does not track the focus; it is handed the window's (the text field's)
		shadowOf(chat).setCurrentFocus(chat.getWindow().getCurrentFocus());
		// The extend button opens the tools grid; item 0 opens the picture dialog, and its item 1
		// picks from the album.
		chat.findViewById(R.id.btExtendTool).performClick();
		GridView tools = (GridView) chat.findViewById(R.id.faceGrid);
		assertTrue(tools.isShown());
		tools.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent album = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		// The album returns a file Uri pointing at a new PNG.
		shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
		byte[] sent = get(received(1, null).getBody());
		// The first two bytes are the JPEG start-of-image marker, so the picture was sent as a
		// JPEG rather than the PNG it started as.
		assertEquals((byte) 0xFF, sent[0]);
		assertEquals((byte) 0xD8, sent[1]);
		assertTrue(await(() -> shown(R.id.img_to) && !shown(R.id.sendProgress)));

		File photo = png();
		send(peer, upload(photo), 1);
		// The incoming image row is tapped only once it has a click listener.
		assertTrue(await(() -> shown(R.id.img_from) && last().findViewById(R.id.img_from).hasOnClickListeners()));
		last().findViewById(R.id.img_from).performClick();
		Intent full = shadowOf(chat).getNextStartedActivity();
		assertEquals(ImageFullScreenActivity.class.getName(), full.getComponent().getClassName());
		// The full-screen intent carries a local path in "data" whose bytes equal the photo the
		// customer uploaded.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(full.getStringExtra("data")).toPath()));
		// The full-screen screen stays open with that path.
		assertFalse(Robolectric.buildActivity(ImageFullScreenActivity.class, full).setup().get().isFinishing());
	}

	private void touch(int action, float dy) throws Exception {
		View talk = chat.findViewById(R.id.voice_content_layout);
		int[] at = new int[2];
		talk.getLocationInWindow(at);
		// Touches the talk button 20 px right of and 10 px below its top-left corner, shifted by
		// dy; with dy = -200 the finger is 200 px above that point.
		chat.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 20, at[1] + 10 + dy, 0));
		await(() -> true);
	}

	/** Presses to talk for ms; the recorder, which needs a microphone, is replaced by a one-second clip where it writes. */
	private String talk(long ms, boolean record, float release) throws Exception {
		touch(MotionEvent.ACTION_DOWN, 0);
		// The press sets the activity's voicePath field, which is read here.
		String path = ReflectionHelpers.getField(chat, "voicePath");
		if (record) {
			// Files.copy throws if the file already exists, so the clip is written only where
			// nothing has been recorded.
			Files.copy(amr().toPath(), new File(path).toPath());
			// The shadow retriever reports 1000 ms for this path, which the row shows as 1".
			ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
		}
		// The finger is held this long in real time before it is lifted.
		Thread.sleep(ms);
		// A nonzero offset first drags the finger there, so the release happens away from the
		// button.
		if (release != 0) {
			touch(MotionEvent.ACTION_MOVE, release);
		}
		touch(MotionEvent.ACTION_UP, release);
		return path;
	}

	@Test
	public void voiceClipsGoBothWays() throws Exception {
		// Every media source reports 1000 ms with no preparation delay, so playback runs for one
		// second of looper time.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The recorder gets mounted external storage to write to.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openChat();
		chat.findViewById(R.id.btVoice).performClick();
		TextView button = (TextView) chat.findViewById(R.id.voice_content_layout);
		assertTrue(button.isShown());
		// The row count is kept to show that the cancelled and failed clips add no rows.
		int rows = list.getCount();
		touch(MotionEvent.ACTION_DOWN, 0);
		assertEquals("松开结束", button.getText().toString());
		assertTrue(chat.findViewById(R.id.voice_popup).isShown());
		// A release straight after the press brings up the too-short hint, which is gone after 500
		// ms.
		touch(MotionEvent.ACTION_UP, 0);
		assertTrue(chat.findViewById(R.id.voice_rcd_hint_alert).isShown());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(chat.findViewById(R.id.voice_popup).isShown());

		// A release 200 px above the button cancels the clip and deletes its file.
		String cancelled = talk(1100, true, -200);
		assertFalse(new File(cancelled).exists());
		// With no clip written, the recorder error toast appears and no row is added.
		talk(1100, false, 0);
		assertEquals("录音过程中发生错误，请检查SD卡是否存在或者录音权限", AppTestSupport.toast());
		assertEquals(rows, list.getCount());

		String clip = talk(1100, true, 0);
		assertEquals("按住说话", button.getText().toString());
		// The downloaded voice body matches the clip byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(clip).toPath()), get(received(2, null).getBody()));
		assertTrue(await(() -> lastHas("1\"") && !shown(R.id.sendProgress)));
		TextView mine = (TextView) last().findViewById(R.id.message_to);
		mine.performClick();
		// Outgoing bubbles animate their right drawable (index 2) while playing; incoming bubbles
		// animate their left one (index 0).
		assertTrue(mine.getCompoundDrawables()[2] instanceof AnimationDrawable);
		// 1100 ms of looper time outlasts the 1000 ms clip, so the animation has stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertFalse(mine.getCompoundDrawables()[2] instanceof AnimationDrawable);

		send(peer, upload(amr()), 2);
		// The row text must contain two spaces, then digits and a quote mark: the duration label
		// of the incoming clip.
		assertTrue(await(() -> shown(R.id.from_layout) && AppTestSupport.texts(last()).matches("(?s).*  \\d+\".*")));
		TextView theirs = (TextView) last().findViewById(R.id.message_from);
		theirs.performClick();
		assertTrue(theirs.getCompoundDrawables()[0] instanceof AnimationDrawable);
	}

	@Test
	public void aChatWithoutContactIsTitledFromThePeerIdAndReusedRowsPlayNoEarlierVoice() throws Exception {
		// With "7|zxb_c" the title is built from the part before the bar; "service", which has no
		// bar, leaves the title empty.
		open(new Intent(home.get(), IMActivity.class).putExtra("YOU", "7|zxb_c"));
		assertEquals("用户-7", ((TextView) chat.findViewById(R.id.title)).getText().toString());
		open(new Intent(home.get(), IMActivity.class).putExtra("YOU", "service"));
		assertEquals("", ((TextView) chat.findViewById(R.id.title)).getText().toString());

		MessageAdapter a = new MessageAdapter(chat, new Handler(), null);
		a.addAll(Arrays.asList(new MessageDto(1, ME, "7|zxb_c", "", "v.amr", 1, 2), new MessageDto(1, ME, "7|zxb_c", "", "好的", 1, 0),
				new MessageDto(1, "7|zxb_c", ME, "", "v.amr", 1, 2), new MessageDto(1, "7|zxb_c", ME, "", "好的", 1, 0)));
		// Each row built for a voice message is reused for a text message and must lose its click
		// listener, so a recycled row cannot play the earlier clip.
		assertFalse(a.getView(1, a.getView(0, null, list), list).findViewById(R.id.message_to).hasOnClickListeners());
		assertFalse(a.getView(3, a.getView(2, null, list), list).findViewById(R.id.message_from).hasOnClickListeners());
	}

	@Test
	public void olderMessagesPageInOnAPullDown() throws Exception {
		peer = peer("20004");
		// Twelve messages arrive before the chat is opened, so the chat has history to page
		// through.
		for (int i = 1; i <= 12; i++) {
			send(peer, "旧消息" + i, 0);
		}
		ListView recent = conversations();
		assertTrue(await(() -> AppTestSupport.texts(recent).contains("旧消息12")));
		ContactJobsTest.tap(recent, "旧消息12");
		open(shadowOf(home.get()).getNextStartedActivity());
		// Only the newest 10 load at first; scrolled to the top, the first row is message 3 (12 −
		// 10 + 1).
		assertEquals(10, list.getCount());
		assertTrue(await(() -> lastHas("旧消息12")));
		list.setSelection(0);
		await(() -> true);
		assertTrue(AppTestSupport.texts(list.getChildAt(0)).contains("旧消息3"));
		ContactJobsTest.pullDown(chat.findViewById(R.id.listview));
		// Five seconds of looper time let the refresh finish loading the two older messages.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		await(() -> true);
		assertEquals(12, list.getCount());
		// The previously first row keeps its place on screen, now at position 2 after two rows
		// were added above it.
		assertEquals(2, list.getFirstVisiblePosition());
		list.setSelection(0);
		await(() -> true);
		assertTrue(AppTestSupport.texts(list.getChildAt(0)).contains("旧消息1"));
	}

	@Test
	public void aChatPartnerIsAddedToAGroupThenMovedToANewOne() throws Exception {
		// This customer is in no group yet, so the right button offers to add them.
		peer = peer("20005");
		send(peer, "您好，想咨询装修", 0);
		ListView recent = conversations();
		assertTrue(await(() -> AppTestSupport.texts(recent).contains("用户-杨先生")));
		ContactJobsTest.tap(recent, "杨先生");
		open(shadowOf(home.get()).getNextStartedActivity());
		Button right = (Button) chat.findViewById(R.id.right_button);
		assertTrue(right.isShown());
		assertEquals("加为好友", right.getText().toString());

		right.performClick();
		Intent add = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals("20005", add.getStringExtra("c_id"));
		assertFalse(add.getBooleanExtra("isfriend", true));
		ContactManageActivity manage = Robolectric.buildActivity(ContactManageActivity.class, add).setup().get();
		ListView groups = (ListView) manage.findViewById(R.id.gm_lv);
		// names joins the group names with "|", so only the default group is listed.
		assertTrue(await(() -> ContactJobsTest.names(groups).equals("我的好友|")));
		ContactJobsTest.tap(groups, "我的好友");
		assertTrue(await(() -> "操作成功".equals(AppTestSupport.toast())));
		// After the success toast, the manage screen finishes itself within a second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(manage.isFinishing());
		// The result is handed back by hand, and it switches the button to moving the contact.
		shadowOf(chat).receiveResult(add, shadowOf(manage).getResultCode(), null);
		assertEquals("移动分组", right.getText().toString());

		right.performClick();
		Intent move = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertTrue(move.getBooleanExtra("isfriend", false));
		manage = Robolectric.buildActivity(ContactManageActivity.class, move).setup().get();
		ListView current = (ListView) manage.findViewById(R.id.gm_lv);
		assertTrue(await(() -> ContactJobsTest.names(current).equals("我的好友|")));
		// In move mode the contact's current group carries the check mark, and tapping it again
		// shows no toast.
		assertTrue(ContactJobsTest.row(current, "我的好友").findViewById(R.id.gm_icon_select).isShown());
		int toasts = ShadowToast.shownToastCount();
		ContactJobsTest.tap(current, "我的好友");
		assertEquals(toasts, ShadowToast.shownToastCount());
		TextView newGroup = (TextView) manage.findViewById(R.id.gm_add_tv);
		assertEquals("添加到新的分组", newGroup.getText().toString());
		newGroup.performClick();
		// An empty group name is refused with a toast.
		ContactJobsTest.addGroup("");
		assertEquals("请输入分组名称", AppTestSupport.toast());
		newGroup.performClick();
		ContactJobsTest.addGroup("新客户");
		assertTrue(await(() -> ContactJobsTest.names(current).equals("我的好友|新客户|") && "操作成功".equals(AppTestSupport.toast())));
		GroupListAdapter groupRows = (GroupListAdapter) current.getAdapter();
		// When the checked row's view is reused for the new group, the check mark must be cleared.
		View reused = groupRows.getView(1, groupRows.getView(0, null, current), current);
		assertEquals(View.GONE, reused.findViewById(R.id.gm_icon_select).getVisibility());
		// Two seconds on, the manage screen has finished with RESULT_OK.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(manage.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());

		ExpandableListView tree = ContactJobsTest.contacts(home.get());
		// Pulling down on the tree's parent reloads the contacts from the server.
		ContactJobsTest.pullDown((View) tree.getParent());
		assertTrue(await(() -> ContactJobsTest.rows(tree).equals("我的好友 1/1|新客户 1/1|")));
		ContactJobsTest.tap(tree, "新客户");
		// Expanding the new group lists the contact who was just moved.
		assertTrue(ContactJobsTest.rows(tree).contains("新客户 1/1|杨先生|"));
	}
}
