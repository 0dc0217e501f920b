/*
 * Builds five fragments into a pager that keeps all of them alive and ties the pager to a
 * radio-style indicator both ways. Swiping checks the matching button, and tapping a button jumps
 * to its page without animation. A receiver registered in initData and unregistered in onDestroy
 * reloads the workbench or closes the screen on app broadcasts. Both the starting intent and later
 * ones can switch to the messages tab. The unread mark is recomputed from the local message
 * database on every resume.
 */
package com.jalrarix.bdecoration.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.ui.adapter.MyFragmentPagerAdapter;
import com.jalrarix.bdecoration.ui.fragment.ContactsFragment;
import com.jalrarix.bdecoration.ui.fragment.MessageFragment;
import com.jalrarix.bdecoration.ui.fragment.SettingsFragment;
import com.jalrarix.bdecoration.ui.fragment.WorkbenchFragment;
import com.jalrarix.bdecoration.ui.housecase.CasePublishFragment;
import com.jalrarix.bdecoration.ui.util.Constant;
import com.jalrarix.bdecoration.ui.view.PagerIndicatorButtonGroup;
import com.jalrarix.core.action.ActionTag;
import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.im.client.IMManager;
import com.jalrarix.im.client.db.MessageDBService;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: five tabs (workbench, messages, publish, contacts, settings) in a pager. The
 * messages tab is the second one, which the indicator marks when chat messages are unread.
 */
public class HomeActivity extends BaseCommonActivity {
	/**
	 * Pager index of MessageFragment in the list built by initView; it must follow any change of
	 * tab order.
	 */
	private static final int TAB_MESSAGE = 1;
	private ViewPager vp_home;
	private PagerIndicatorButtonGroup indicator_home;
	private WorkbenchFragment workbenchFragment;

	/**
	 * A login, a published, edited or deleted case and a changed honor list reload the workbench;
	 * a logout closes this screen.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Constant.LOGINSUCCESS.equals(action) || Constant.HONOR_EDIT.equals(action)) {
				// getView is null before the fragment's view exists or after it is gone, and
				// refresh is skipped then.
				if (workbenchFragment.getView() != null) {
					workbenchFragment.refresh();
				}
			} else {
				// Every other registered action, MYLOGOUT and INTENT_ACTION_LOGGED_OUT, finishes
				// the screen; an action added to the filter without a branch here would close it
				// too.
				finish();
			}
		}
	};

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_home_activity);
	}

	@Override
	protected void initView() {
		vp_home = (ViewPager) findViewById(R.id.vp_home);
		indicator_home = (PagerIndicatorButtonGroup) findViewById(R.id.indicator_home);
		workbenchFragment = new WorkbenchFragment();
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(workbenchFragment);
		fragments.add(new MessageFragment());
		fragments.add(new CasePublishFragment());
		fragments.add(new ContactsFragment());
		fragments.add(new SettingsFragment());
		// Every tab stays alive, so drafts, lists and message receivers survive tab changes.
		vp_home.setOffscreenPageLimit(fragments.size() - 1);
		vp_home.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
		vp_home.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			// Keeps the indicator in step with swipes and with setCurrentItem, assuming its
			// children are the buttons in tab order.
			@Override
			public void onPageSelected(int position) {
				((RadioButton) indicator_home.getChildAt(position)).setChecked(true);
			}
		});

		View.OnClickListener tabListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// false jumps without animation, which also fires onPageSelected and checks the
				// button.
				vp_home.setCurrentItem(indicator_home.getIndexByView(v), false);
			}
		};
		// The five calls below add buttons in the fragments' order; index i of one side is matched
		// to index i of the other.
		indicator_home.setDef_checked_index(0);
		indicator_home.setResourceDataAndListener(R.string.app_indicator_workbench, R.drawable.icon_home, tabListener);
		indicator_home.setResourceDataAndListener(R.string.app_indicator_message, R.drawable.icon_message, tabListener);
		indicator_home.setResourceDataAndListener(R.string.app_indicator_publish, R.drawable.icon_publish, tabListener);
		indicator_home.setResourceDataAndListener(R.string.app_indicator_contacts, R.drawable.icon_contacts, tabListener);
		indicator_home.setResourceDataAndListener(R.string.app_indicator_settings, R.drawable.icon_settings, tabListener);
	}

	@Override
	protected void initData() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.LOGINSUCCESS);
		filter.addAction(Constant.HONOR_EDIT);
		filter.addAction(Constant.MYLOGOUT);
		filter.addAction(ActionTag.INTENT_ACTION_LOGGED_OUT);
		registerReceiver(receiver, filter);
		// Handles the intent that created the screen; later ones come through onNewIntent.
		showMessagesIfNotified(getIntent());
	}

	/**
	 * A tapped chat notification (extra NOTIFICATION_DATA) opens the messages tab.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes getIntent return the newest intent afterwards.
		setIntent(intent);
		showMessagesIfNotified(intent);
	}

	private void showMessagesIfNotified(Intent intent) {
		// The literal equals NotificationReceiver.EXTRA_NOTIFICATION_DATA; only the key's presence
		// matters, and the data is not read.
		if (intent.hasExtra("NOTIFICATION_DATA")) {
			vp_home.setCurrentItem(TAB_MESSAGE, false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recounted on each resume, so the mark matches the database whenever the screen comes
		// back.
		reFreshUnreadMsgs();
	}

	/**
	 * Marks the messages tab when any chat partner has unread messages to the current IM account.
	 */
	public void reFreshUnreadMsgs() {
		String me = IMManager.getIMManager().getPullAccount().getUsername();
		MessageDBService db = MessageDBService.getDBService(this);
		int unread = 0;
		List<String> contacters = db.getContactHistory(me);
		// A null history counts as zero unread.
		if (contacters != null) {
			for (String c : contacters) {
				// Example: partners with 3 and 0 unread sum to 3, which sets the mark; all zeros
				// clear it.
				unread += db.getUnreadMessageCountByFromUser(c, me);
			}
		}
		if (unread > 0) {
			indicator_home.setMsgUnread();
		} else {
			indicator_home.setMsgRead();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in initData.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
