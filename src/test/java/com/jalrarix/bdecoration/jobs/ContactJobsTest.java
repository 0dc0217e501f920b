/*
 * Drives the designer's home screen under Robolectric against a freshly reset server, checking the
 * contacts tab's grouped tree, deleting a contact through a long-press popup and a confirm dialog,
 * and the group management screen. setUp logs in through ChatJobsTest.openHome, switches to the
 * contacts tab and keeps the tree, which every test then reads and taps. The static helpers (tab,
 * row, tap, dialogWith, button, rows, names, pullDown, chatWith) are shared with other test
 * classes such as MessageJobsTest. Most helpers call await once before reading views, so they
 * always read the views after await has returned.
 */
package com.jalrarix.bdecoration.jobs;

import static com.jalrarix.bdecoration.AppTestSupport.await;
import static com.jalrarix.bdecoration.AppTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalrarix.bdecoration.AppTestSupport;
import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.model.Contact;
import com.jalrarix.bdecoration.ui.HomeActivity;
import com.jalrarix.bdecoration.ui.contacts.ContactManageActivity;
import com.jalrarix.bdecoration.ui.contacts.GroupManageActivity;
import com.jalrarix.bdecoration.ui.contacts.PullToRefreshTreeView;
import com.jalrarix.bdecoration.ui.fragment.ContactsFragment;
import com.jalrarix.bdecoration.ui.im.IMActivity;
import com.jalrarix.bdecoration.ui.view.Topbar;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The designer's contacts tab, deleting a contact and managing the groups. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

	/**
	 * Kept as a controller so a test can pause and stop the home screen while another activity is
	 * in front, then start and resume it later.
	 */
	private ActivityController<HomeActivity> home;
	/**
	 * Its laid-out children are the group headers plus the contact rows of any expanded group.
	 */
	private ExpandableListView tree;

	@Before
	public void setUp() throws Exception {
		// Reset first so every test starts from the same seeded groups and contacts, which the
		// exact row strings below depend on.
		AppTestSupport.resetServer();
		home = ChatJobsTest.openHome(AppTestSupport.DESIGNER_PHONE, AppTestSupport.DESIGNER_PASSWORD, false);
		tree = contacts(home.get());
		// Two children are the two collapsed group headers; waiting here means no test starts
		// before the tree has loaded.
		assertTrue(await(() -> tree.getChildCount() == 2));
	}

	/**
	 * Clicks the fourth entry (index 3) of the home indicator bar, then unwraps the list inside
	 * the ContactsFragment's pull-to-refresh view; this fails with a NullPointerException if tab
	 * finds no such fragment.
	 */
	static ExpandableListView contacts(HomeActivity home) throws Exception {
		((ViewGroup) home.findViewById(R.id.indicator_home)).getChildAt(3).performClick();
		return ((PullToRefreshTreeView) tab(home, ContactsFragment.class).getView().findViewById(R.id.pull_refresh_treeview)).getRefreshableView();
	}

	/**
	 * Looks only at the activity's own fragments, not nested ones, and returns the first fragment
	 * of that type, or null if there is none.
	 */
	static Fragment tab(HomeActivity home, Class<?> type) {
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
		}
		return null;
	}

	/** The shown row of a list whose texts contain text. */
	static View row(ViewGroup list, String text) throws Exception {
		await(() -> true);
		// Only laid-out children are searched, and the match is a substring of all the row's
		// texts, so the first row containing the text wins.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppTestSupport.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(text + " not in " + AppTestSupport.texts(list));
	}

	static void tap(ListView list, String text) throws Exception {
		View v = row(list, text);
		// The position comes from the view itself, and the position and id are passed on as a real
		// tap would pass them; on an expandable tree this opens or closes a group, or clicks a
		// contact.
		int pos = list.getPositionForView(v);
		list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		await(() -> true);
	}

	/** Taps the dialog's button with this id (first label: dialog_button_ok, second: dialog_button_cancel). */
	/** The newest showing dialog holding that view: a loading dialog of a screen behind may open after the one a test taps. */
	static Dialog dialogWith(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walks from the newest shown dialog back to the oldest.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
				return shown.get(i);
			}
		}
		return null;
	}

	/**
	 * Fails with a NullPointerException when no showing dialog holds that id.
	 */
	static void button(int id) throws Exception {
		dialogWith(id).findViewById(id).performClick();
		await(() -> true);
	}

	static String rows(ViewGroup list) throws Exception {
		await(() -> true);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each row's texts are trimmed and have their newlines turned into spaces, and each
			// row ends with '|'; a header showing a group name and its count 2/2 becomes "name
			// 2/2|".
			sb.append(AppTestSupport.texts(list.getChildAt(i)).trim().replace('\n', ' ')).append('|');
		}
		return sb.toString();
	}

	/** The group names a group list shows. */
	static String names(ListView list) throws Exception {
		await(() -> true);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Reads only the gm_gn_tv text, so the icons and buttons of a row stay out of the
			// result.
			sb.append(((TextView) list.getChildAt(i).findViewById(R.id.gm_gn_tv)).getText()).append('|');
		}
		return sb.toString();
	}

	/** A finger pulling a pull-to-refresh view down by 300 px from its top. */
	static void pullDown(View pull) throws Exception {
		// Each pair is an action and a y offset: down at y 50, moves to 150 and 350, up at 350,
		// all at x 50 and time 0.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 100 }, { MotionEvent.ACTION_MOVE, 300 },
				{ MotionEvent.ACTION_UP, 300 } }) {
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, 50 + e[1], 0));
		}
		await(() -> true);
	}

	/** Opens the chat with a contact of a group as the contacts tab does. */
	static Intent chatWith(HomeActivity home, ExpandableListView tree, String group, String name) throws Exception {
		// Tapping the group expands it so the contact row gets laid out; if the group were already
		// open, this tap would close it first.
		tap(tree, group);
		tap(tree, name);
		// Consumes the started intent, so a later call returns the next one, or null.
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void contactsShowByGroupWithCountsAndAContactOpensAChat() throws Exception {
		// Both groups start collapsed, each showing its name and its count.
		assertEquals("我的好友 2/2|意向客户 1/1|", rows(tree));
		tap(tree, "我的好友");
		// Expanding the first group puts its contact's name and masked phone between the two
		// headers.
		assertEquals("我的好友 2/2|王先生|139****5678|意向客户 1/1|", rows(tree));
		Intent chat = chatWith(home.get(), tree, "意向客户", "陈先生");
		assertEquals(IMActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("20003|zxb_c", chat.getStringExtra("YOU"));
		Contact c = (Contact) chat.getSerializableExtra("intent_contact_user");
		assertEquals("陈先生", c.getC_name());
		assertEquals("1", c.getIs_friend());
	}

	@Test
	public void longPressDeletesAContactAfterConfirmation() throws Exception {
		// The manage screen for contact 20003 is built before the deletion and kept, so the test
		// can later try to move the contact that is by then deleted.
		ListView groups = (ListView) Robolectric.buildActivity(ContactManageActivity.class, new Intent().putExtra("c_id", "20003"))
				.setup().get().findViewById(R.id.gm_lv);
		assertTrue(await(() -> names(groups).equals("我的好友|意向客户|")));
		tap(tree, "意向客户");
		// The first pass cancels and the second confirms; the second pass finds the contact again
		// only because the cancel kept it.
		for (String answer : new String[] { "取消", "确定" }) {
			View v = row(tree, "陈先生");
			int pos = tree.getPositionForView(v);
			// Calls the long-click listener directly; it must return true, meaning it consumed the
			// press.
			assertTrue(tree.getOnItemLongClickListener().onItemLongClick(tree, v, pos, tree.getItemIdAtPosition(pos)));
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			row((ViewGroup) popup.getContentView().findViewById(R.id.tracks), "删除此人").performClick();
			assertFalse(popup.isShowing());
			Dialog confirm = ShadowDialog.getLatestDialog();
			assertEquals("确定要删除该联系人吗", ((TextView) confirm.findViewById(R.id.dialog_message)).getText().toString());
			// The ids are crossed with the labels: cancelling taps dialog_button_ok and confirming
			// taps dialog_button_cancel.
			button("取消".equals(answer) ? R.id.dialog_button_ok : R.id.dialog_button_cancel);
		}
		// The group stays expanded but now counts 0/0.
		assertTrue(await(() -> "操作成功".equals(toast()) && rows(tree).equals("我的好友 2/2|意向客户 0/0|")));
		boolean told = false;
		// Any broadcast with that action counts, whatever its place among the sent intents.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			told |= "bdecoration.group.change".equals(i.getAction());
		}
		assertTrue(told);
		tap(groups, "我的好友"); // moving the deleted contact fails: the mark stays on its group
		assertTrue(await(() -> "操作失败".equals(toast())));
		// The selection mark is still shown on the group the contact was in before, not on the one
		// tapped.
		assertFalse(row(groups, "我的好友").findViewById(R.id.gm_icon_select).isShown());
		assertTrue(row(groups, "意向客户").findViewById(R.id.gm_icon_select).isShown());
	}

	/** Types a group name into the open edit dialog and confirms it (its second button). */
	static void addGroup(String name) throws Exception {
		((EditText) dialogWith(R.id.editor).findViewById(R.id.editor)).setText(name);
		// The edit dialog confirms with the view whose id is dialog_button_cancel.
		button(R.id.dialog_button_cancel);
	}

	@Test
	public void groupsAreAddedAndDeletedButNotTheDefaultOne() throws Exception {
		Topbar topbar = (Topbar) tab(home.get(), ContactsFragment.class).getView().findViewById(R.id.topbar);
		topbar.getRightButton().performClick();
		Intent open = shadowOf(home.get()).getNextStartedActivity();
		// Home is paused and stopped as if the manage screen covered it; it is resumed at the end
		// of the test.
		home.pause().stop();
		GroupManageActivity manage = Robolectric.buildActivity(GroupManageActivity.class, open).setup().get();
		final ListView list = (ListView) manage.findViewById(R.id.gm_lv);
		assertTrue(await(() -> list.getChildCount() == 2));
		TextView add = (TextView) manage.findViewById(R.id.gm_add_tv);
		assertEquals("新增一个分组", add.getText().toString());
		add.performClick();
		// The title ends with a space, which the equality check requires.
		assertEquals("添加分组 ", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
		// An empty name only shows a toast and adds nothing.
		addGroup("");
		assertEquals("请输入分组名称", toast());
		add.performClick();
		addGroup("老客户");
		assertTrue(await(() -> names(list).equals("我的好友|意向客户|老客户|")));

		// On the default group the delete icon only shows a toast.
		row(list, "我的好友").findViewById(R.id.gm_icon_del).performClick();
		assertEquals("默认分组无法删除", toast());
		View other = row(list, "意向客户");
		// On other groups the delete icon reveals the row's own delete button, which then opens
		// the confirm dialog.
		other.findViewById(R.id.gm_icon_del).performClick();
		other.findViewById(R.id.gm_btn_del).performClick();
		assertEquals("若该分组下还有好友存在,删除后好友会放到默认分组",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
		button(R.id.dialog_button_cancel);
		assertTrue(await(() -> names(list).equals("我的好友|老客户|")));
		// Rows whose delete icon was not tapped keep their delete button hidden.
		assertEquals(View.GONE, row(list, "老客户").findViewById(R.id.gm_btn_del).getVisibility());

		// Nine more adds (3 through 11) take the list from 2 groups to 11, after which the next
		// add is refused.
		for (int i = 3; i <= 11; i++) {
			add.performClick();
			addGroup("分组" + i);
		}
		// getCount counts the adapter's items, not just the laid-out rows.
		assertTrue(await(() -> list.getCount() == 11));
		add.performClick();
		assertEquals("最多可以添加10个分组", toast());

		((Topbar) manage.findViewById(R.id.topbar)).getRightButton().performClick();
		assertTrue(manage.isFinishing());
		home.start().resume();
		// The deleted group's contact has moved to the default group, whose count goes from 2/2 to
		// 3/3, and the new groups follow it.
		assertTrue(await(() -> rows(tree).startsWith("我的好友 3/3|老客户 0/0|分组3 0/0|")));
	}
}
