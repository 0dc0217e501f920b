/*
 * Tests the manager's message tab on the home screen: switching between its personal and system
 * child fragments, refreshing while offline, the order and content of recent conversations, and
 * paging the system messages and opening one. setUp opens home through the helper in ChatJobsTest,
 * clicks the second indicator entry and keeps the MessageFragment, whose nested fragments child()
 * then looks up. XMPP peer connections that a test opens go into peers and are disconnected after
 * each test. Conversation data comes either from peers sending real messages or from rows saved
 * straight into MessageDBService.
 */
package com.jalrarix.bdecoration.jobs;

import static com.jalrarix.bdecoration.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarix.bdecoration.AppTestSupport;
import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.model.Contact;
import com.jalrarix.bdecoration.model.SystemListBean;
import com.jalrarix.bdecoration.model.SystemMessageDetailBean;
import com.jalrarix.bdecoration.ui.HomeActivity;
import com.jalrarix.bdecoration.ui.fragment.MessageFragment;
import com.jalrarix.bdecoration.ui.fragment.PersonalMessageFragment;
import com.jalrarix.bdecoration.ui.fragment.SystemMessageFragment;
import com.jalrarix.bdecoration.ui.im.IMActivity;
import com.jalrarix.bdecoration.ui.im.adapter.IMContactAdapterDecoration;
import com.jalrarix.bdecoration.ui.im.model.IMModel;
import com.jalrarix.bdecoration.ui.systemmessage.SystemMessageDetailActivity;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;
import com.jalrarix.im.client.IMManager;
import com.jalrarix.im.client.db.MessageDBService;
import com.jalrarix.im.client.dto.MessageDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The message tab of the home screen, its two lists and a system message. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

	private ActivityController<HomeActivity> controller;
	private HomeActivity home;
	private Fragment messages;
	/**
	 * Filled by a test that opens peer connections and emptied of live connections in tearDown.
	 */
	private final List<XMPPConnection> peers = new ArrayList<XMPPConnection>();

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetServer();
		controller = ChatJobsTest.openHome(AppTestSupport.MANAGER_PHONE, AppTestSupport.MANAGER_PASSWORD, true);
		home = controller.get();
		((ViewGroup) home.findViewById(R.id.indicator_home)).getChildAt(1).performClick();
		messages = ContactJobsTest.tab(home, MessageFragment.class);
	}

	@After
	public void tearDown() {
		for (XMPPConnection c : peers) {
			c.disconnect();
		}
	}

	/**
	 * Searches the message tab's child fragment manager, not the activity's, and returns null if
	 * no fragment of that type is found.
	 */
	private Fragment child(Class<?> type) {
		for (Fragment f : messages.getChildFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
		}
		return null;
	}

	private ListView conversations() {
		return ((PullToRefreshListView) child(PersonalMessageFragment.class).getView().findViewById(R.id.pull_listview)).getActureListView();
	}

	private void tab(int i) throws Exception {
		((ViewGroup) messages.getView().findViewById(R.id.tab_group)).getChildAt(i).performClick();
		await(() -> true);
	}

	@Test
	public void tabsSwitchBetweenPersonalAndSystemMessages() throws Exception {
		Fragment personal = child(PersonalMessageFragment.class), system = child(SystemMessageFragment.class);
		assertTrue(personal.isVisible() && system.isHidden());
		tab(1);
		assertTrue(system.isVisible() && personal.isHidden());
		tab(0);
		assertTrue(personal.isVisible() && system.isHidden());

		Intent change = new Intent("bdecoration.group.change");
		// The group-change receivers are counted before the personal fragment is detached and
		// attached again; an equal count afterwards shows the cycle neither adds nor drops a
		// registration.
		int receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).size();
		messages.getChildFragmentManager().beginTransaction().detach(personal).commit();
		messages.getChildFragmentManager().executePendingTransactions();
		messages.getChildFragmentManager().beginTransaction().attach(personal).commit();
		messages.getChildFragmentManager().executePendingTransactions();
		assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).size());
		// The fragment from before recreate belongs to the destroyed activity, so it is looked up
		// again; exactly two children afterwards means restoring did not stack duplicates.
		controller.recreate();
		messages = ContactJobsTest.tab(controller.get(), MessageFragment.class);
		await(() -> true);
		assertEquals(2, messages.getChildFragmentManager().getFragments().size());
		assertTrue(child(PersonalMessageFragment.class).isVisible() && child(SystemMessageFragment.class).isHidden());
	}

	@Test
	public void refreshingTheConversationsOfflineSaysToCheckTheNetwork() throws Exception {
		ViewGroup pull = (ViewGroup) child(PersonalMessageFragment.class).getView().findViewById(R.id.pull_listview);
		// Waits until the pull view's first child is no longer shown before pulling.
		assertTrue(await(() -> !pull.getChildAt(0).isShown()));
		ShadowToast.reset();
		// A null active network makes the device look offline.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ContactJobsTest.pullDown(pull);
		assertTrue(await(() -> ShadowToast.showedToast("聊天服务未连接，正在重新连接")));
		assertEquals("请检查一下：网络是否畅通？", ((TextView) pull.findViewById(R.id.fail_reason)).getText().toString());
	}

	/** The rows showing one of these names, as "badge time name message". */
	private static List<String> rows(ListView list, String... names) {
		// A row is added once for each name it contains, so a row matching two given names would
		// appear twice; rows keep their order in the list.
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			String t = AppTestSupport.texts(list.getChildAt(i)).replace('\n', ' ');
			for (String n : names) {
				if (t.contains(n)) {
					l.add(t);
				}
			}
		}
		return l;
	}

	@Test
	public void recentConversationsShowLastMessageTimeAndUnreadInOrderAndOpenTheChat() throws Exception {
		XMPPConnection a = ChatJobsTest.peer("20004"), b = ChatJobsTest.peer("20005"), c = ChatJobsTest.peer("20002");
		peers.add(a);
		peers.add(b);
		peers.add(c);
		// The last argument is 0 for the text sends and 1 for the uploaded picture.
		ChatJobsTest.send(a, "早上好", 0);
		// The pauses of over a second put each peer's messages in a later second than the previous
		// peer's.
		Thread.sleep(1100);
		for (int i = 1; i <= 10; i++) {
			ChatJobsTest.send(b, "第" + i + "条", 0);
		}
		Thread.sleep(1100);
		ChatJobsTest.send(c, ChatJobsTest.upload(ChatJobsTest.png()), 1);
		final ListView list = conversations();
		// The peers' messages arrive asynchronously, so the test waits for all three rows and for
		// the tenth message to be shown.
		assertTrue(await(() -> rows(list, "刘女士", "杨先生", "赵女士").size() == 3 && AppTestSupport.texts(list).contains("第10条")));
		List<String> r = rows(list, "刘女士", "杨先生", "赵女士");
		// A date and time with minutes, with a space on each side.
		String time = " \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d ";
		// Ten unread messages show as 9+ and that row is first; of the two rows with one unread,
		// the later picture is shown above the earlier text.
		assertTrue(r.get(0), r.get(0).matches("9\\+" + time + "用户-杨先生 第10条 "));
		assertTrue(r.get(1), r.get(1).matches("1" + time + "用户-赵女士 \\[图片\\] "));
		assertTrue(r.get(2), r.get(2).matches("1" + time + "用户-刘女士 早上好 "));

		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppTestSupport.texts(list.getChildAt(i)).contains("杨先生")) {
				// The child index is passed as the position and 0 as the id.
				list.performItemClick(list.getChildAt(i), i, 0);
			}
		}
		Intent chat = shadowOf(home).getNextStartedActivity();
		assertEquals(IMActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("20005|zxb_c", chat.getStringExtra("YOU"));
		assertEquals("杨先生", ((Contact) chat.getSerializableExtra("intent_contact_user")).getC_name());
	}

	@Test
	public void aPeerWithoutRoleHasItsOwnRowTiesGoNewestFirstAndReusedRowsShowOnlyTheirOwn() throws Exception {
		// The logged-in account, used as the receiver of the messages saved below.
		String me = IMManager.getIMManager().getPullAccount().getUsername();
		MessageDBService db = MessageDBService.getDBService(home);
		long now = System.currentTimeMillis();
		// One message is thirty days old from a known user; the other, from now, comes from a
		// sender written as "service".
		db.saveMessageDtoWithId(new MessageDto(now - 30L * 24 * 3600 * 1000, "20004|zxb_c", me, "", "上月的消息", 1, 0));
		db.saveMessageDtoWithId(new MessageDto(now, "service", me, "", "客服消息", 1, 0));
		final ListView list = conversations();
		// The test relies on this broadcast for the list to show the rows saved straight into the
		// database.
		home.sendBroadcast(new Intent("bdecoration.group.change"));
		assertTrue(await(() -> rows(list, "客服消息", "上月的消息").size() == 2));
		List<String> r = rows(list, "客服消息", "上月的消息");
		// The service row shows a role prefix with no name after it, and sorts above the month-old
		// one.
		assertTrue(r.get(0), r.get(0).endsWith(" 设计师- 客服消息 "));
		assertTrue(r.get(1), r.get(1).endsWith(" 用户-刘女士 上月的消息 "));

		IMContactAdapterDecoration adapter = new IMContactAdapterDecoration(home);
		Contact sun = new Contact();
		sun.setC_name("孙先生");
		IMModel bare = new IMModel("20007|zxb_c", "20007", null, 0);
		bare.setContactUser(sun);
		adapter.addAll(Arrays.asList(new IMModel("20004|zxb_c", "20004", new MessageDto(now, "20004|zxb_c", me, "", "早上好", 1, 0), 1), bare));
		// The second row is built by passing the first row's view back in as convertView, so the
		// reused view must show only bare's own data.
		View v = adapter.getView(1, adapter.getView(0, null, list), list);
		assertEquals("用户-孙先生", ((TextView) v.findViewById(R.id.name)).getText().toString());
		// bare has no message, so its content and time are both empty and nothing from the first
		// row remains.
		assertEquals("", ((TextView) v.findViewById(R.id.content)).getText().toString() + ((TextView) v.findViewById(R.id.time)).getText());
	}

	@Test
	public void systemMessagesPageAndOneOpensWithItsTextAndIsMarkedRead() throws Exception {
		tab(1);
		PullToRefreshListView pull = (PullToRefreshListView) child(SystemMessageFragment.class).getView().findViewById(R.id.listview);
		final ListView list = pull.getActureListView();
		// The first page holds 20 messages.
		assertTrue(await(() -> list.getCount() == 20));
		View row = list.getChildAt(0);
		assertEquals("平台服务协议更新通知", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("2024-06-01 09:30", ((TextView) row.findViewById(R.id.time)).getText().toString());
		// The load-more footer is the parent of the more view.
		View more = (View) pull.findViewById(R.id.more).getParent();
		assertTrue(more.isShown());
		more.performClick();
		// The second page adds two, giving 22, with the last one at position 21; a third click
		// only shows a toast, keeps 22 and hides the footer.
		assertTrue(await(() -> list.getCount() == 22));
		assertEquals("系统通知第1期", ((SystemListBean) list.getItemAtPosition(21)).getM_title());
		more.performClick();
		assertTrue(await(() -> "没有更多了".equals(AppTestSupport.toast())));
		assertEquals(22, list.getCount());
		assertEquals(View.GONE, more.getVisibility());

		// The unread dot is shown before the message is opened.
		assertEquals(View.VISIBLE, row.findViewById(R.id.little_red).getVisibility());
		row.performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals("30022", open.getStringExtra("mid"));
		// Home is paused and stopped while the detail screen is in front, and resumed after it
		// finishes.
		controller.pause().stop();
		final SystemMessageDetailActivity detail = Robolectric.buildActivity(SystemMessageDetailActivity.class, open).setup().get();
		final TextView title = (TextView) detail.findViewById(R.id.context_title);
		assertTrue(await(() -> "平台服务协议更新通知".equals(title.getText().toString())));
		assertEquals("系统消息", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		DisplayMetrics dm = detail.getResources().getDisplayMetrics();
		// Expected image size is the screen width in dp minus 10, with the height at 600/800 of
		// that; a 320 dp wide screen gives w 310 and height (int) 232.5, that is 232.
		int w = (int) (dm.widthPixels / dm.density) - 10;
		WebView page = (WebView) detail.findViewById(R.id.webview);
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("width=\"" + w + "\" height=\"" + (int) (w / 800f * 600) + "\""));
		SystemMessageDetailBean note = new SystemMessageDetailBean();
		note.setM_content("<p>图片宽度 width</p>");
		// Content whose text has the word width but no image passes through unchanged.
		detail.dealDetailResult(note);
		assertEquals("<p>图片宽度 width</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
		// While activity checks are on, starting an intent that matches no activity throws, so the
		// anchor link below must not start one; false means the WebView handles the link itself.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "about:blank#top"));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		// The read mark is stored under the message id in the default shared preferences.
		assertEquals("readed", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("30022", ""));
		detail.findViewById(R.id.back).performClick();
		assertTrue(detail.isFinishing());
		controller.start().resume();
		await(() -> true);
		// The same list, after resuming, hides the dot on the opened message only.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.little_red).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.little_red).getVisibility());
	}
}
