/*
 * Hub for app settings: a push notification switch, the current version, a version check, and rows
 * that open the feedback, about, recommended-apps and user agreement screens. The bottom button
 * opens login when no user is signed in; otherwise it asks to log out. Logging out clears the
 * current user, disconnects the IM client, broadcasts the logged-out action and closes this
 * screen. A successful return from login relabels the button.
 */
package com.jalrarix.bdecoration.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.tool.LoginManager;
import com.jalrarix.bdecoration.ui.LoginActivity;
import com.jalrarix.bdecoration.ui.util.CustomDialogUtil;
import com.jalrarix.bdecoration.ui.view.Topbar;
import com.jalrarix.core.action.ActionTag;
import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.inter.ConfirmDialogListener;
import com.jalrarix.core.task.UpgradeTask;
import com.jalrarix.im.client.IMManager;

/**
 * 设置界面
 * 
 */
public class SettingsActivity extends BaseCommonActivity implements View.OnClickListener {

	private Topbar topbar;
	private DecorationApplication mApp;
	private TextView curVersonView;
	private CheckBox pushMsgCheckBox;
	private Button logout;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.setting_layout);
	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(R.string.text_setting);
		curVersonView = (TextView) findViewById(R.id.cur_verson);
		pushMsgCheckBox = (CheckBox) findViewById(R.id.push_msg);
		// The switch starts from the stored application setting. The listener is attached only
		// afterwards, so this initial setChecked does not write the value back.
		pushMsgCheckBox.setChecked(DecorationApplication.getInstance().isEnablePushNotification());
		pushMsgCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		findViewById(R.id.feedback).setOnClickListener(this);
		findViewById(R.id.check_verson).setOnClickListener(this);
		findViewById(R.id.about).setOnClickListener(this);
		findViewById(R.id.app_recomment).setOnClickListener(this);
		findViewById(R.id.app_protocol).setOnClickListener(this);
		logout = (Button) findViewById(R.id.logout);
		logout.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		mApp = (DecorationApplication) mApplication;
		// The version string is appended directly after the label text.
		curVersonView.setText(getString(R.string.text_cur_verson) + mApp.getVersion());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_verson:
			new UpgradeTask(this, false).execute();
			break;
		case R.id.feedback:
			Intent intent = new Intent(this, FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.app_recomment:
			Intent recommendIntent = new Intent(this, AppRecommendActivity.class);
			recommendIntent.putExtra(AppRecommendActivity.INTENT_TITLE, getResources().getString(R.string.text_app_recommend));
			// This address is the same string as AppRecommendActivity's DEFAULT_URL.
			recommendIntent.putExtra(AppRecommendActivity.INTENT_LOADFILE, "http://app.portal.example/client/?app=community&type=android");
			startActivity(recommendIntent);
			break;
		case R.id.about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.app_protocol:
			startActivity(new Intent(this, ProtocolActivity.class));
			break;
		case R.id.logout:// 退出登录
			// LoginManager.isLogin() picks the action, so one button serves for both login and
			// logout.
			if (!LoginManager.isLogin())
				login();
			else
				logout();
			break;
		default:
			break;
		}
	}

	private void login() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("fromOther", true);
		// onActivityResult matches request code 1 to relabel the button after a login.
		startActivityForResult(intent, 1);
	}

	// 退出登陆
	private void logout() {
		CustomDialogUtil.showCustomerDialog(this, R.string.app_title, R.string.confirm_exit_info,
				R.string.dialog_button_exit, R.string.dialog_button_cancel, new ConfirmDialogListener() {

					@Override
					public void onPositive(DialogInterface dialog) {
						// The user is cleared first; then the IM client is disconnected and
						// INTENT_ACTION_LOGGED_OUT is broadcast before this screen closes.
						mApp.setUser(null);
						IMManager.getIMManager().disconnect();
						Intent intent = new Intent(ActionTag.INTENT_ACTION_LOGGED_OUT);
						sendBroadcast(intent);
						IMManager.getIMManager().disconnect();
						finish();
					}

					@Override
					public void onNegative(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results are handled, so a cancelled login leaves the label as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				logout.setText("退出登录");
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Each toggle is written to the application immediately; there is no separate save step.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			DecorationApplication.getInstance().enablePushNotification(isChecked);
		}
	};




}
