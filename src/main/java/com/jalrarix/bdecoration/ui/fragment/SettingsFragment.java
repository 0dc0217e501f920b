/*
 * Builds the settings screen: a push-notification toggle, the version display and version check,
 * the cache size and cache clearing, links to the feedback, about, app recommendation and protocol
 * screens, and one button that either logs out or opens login. Cache clearing runs on a plain
 * thread, then sends MSG_CLEAR_CACHE_OK to the handler. The handler dismisses the loading dialog
 * and recomputes the size in a CommonAsyncTask, which shows the new size and a toast. initView
 * must run before initData, because initData writes into views that initView looks up.
 */
package com.jalrarix.bdecoration.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.tool.DataClearManager;
import com.jalrarix.bdecoration.tool.LoginManager;
import com.jalrarix.bdecoration.ui.LoginActivity;
import com.jalrarix.bdecoration.ui.setting.AboutActivity;
import com.jalrarix.bdecoration.ui.setting.AppRecommendActivity;
import com.jalrarix.bdecoration.ui.setting.FeedbackActivity;
import com.jalrarix.bdecoration.ui.setting.ProtocolActivity;
import com.jalrarix.bdecoration.ui.util.CustomDialogUtil;
import com.jalrarix.bdecoration.ui.util.CustomProgressDialog;
import com.jalrarix.bdecoration.ui.view.Topbar;
import com.jalrarix.core.action.ActionTag;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.inter.ConfirmDialogListener;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.task.UpgradeTask;
import com.jalrarix.core.view.LoadingDialog;

public class SettingsFragment extends BDecorationCommonFragment implements View.OnClickListener {

	private DecorationApplication mApp;
	private TextView curVersonView;
	private CheckBox pushMsgCheckBox;
	private TextView more_clear_cache_count;
	private LoadingDialog loadingDialog;
	private Button logout;
	private Topbar topbar;
	private static final int MSG_CLEAR_CACHE_OK = 0x1;

	/**
	 * Bound to the looper of the thread that constructs the fragment. Every message dismisses the
	 * loading dialog, whatever its code, and only MSG_CLEAR_CACHE_OK also recalculates the cache
	 * size.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			loadingDialog.dismiss();
			switch (msg.what) {
			case MSG_CLEAR_CACHE_OK:
				calculateCacheSize();
				break;

			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_layout, null);
		initView(view);

		initData();
		return view;
	}

	protected void initView(View view) {
		topbar = (Topbar) view.findViewById(R.id.topbar);
		topbar.setTitle(R.string.text_setting);
		view.findViewById(R.id.back).setVisibility(View.GONE);
		curVersonView = (TextView) view.findViewById(R.id.cur_verson);
		pushMsgCheckBox = (CheckBox) view.findViewById(R.id.push_msg);
		more_clear_cache_count = (TextView) view
				.findViewById(R.id.more_clear_cache_count);
		// The checkbox state is set before the listener is attached, so loading the saved value
		// does not call enablePushNotification again.
		pushMsgCheckBox.setChecked(DecorationApplication.getInstance()
				.isEnablePushNotification());
		pushMsgCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		view.findViewById(R.id.feedback).setOnClickListener(this);
		view.findViewById(R.id.check_verson).setOnClickListener(this);
		view.findViewById(R.id.about).setOnClickListener(this);
		view.findViewById(R.id.app_recomment).setOnClickListener(this);
		view.findViewById(R.id.app_protocol).setOnClickListener(this);
		view.findViewById(R.id.clear_cache).setOnClickListener(this);
		logout = (Button) view.findViewById(R.id.logout);
		logout.setOnClickListener(this);
	}

	protected void initData() {
		// mApplication comes from the base fragment. mApp has to be set here before the logout and
		// cache code use it.
		mApp = mApplication;
		curVersonView.setText(getString(R.string.text_cur_verson)
				+ mApp.getVersion());
		// loadingDialog is created here and used later by clearCache and the handler, so any click
		// that reaches those needs initData to have run.
		loadingDialog = new LoadingDialog(getActivity(), R.style.dialog,
				R.string.loading);
		more_clear_cache_count.setText(DataClearManager
				.getApplicationData(getActivity()));
	}

	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Each toggle writes the new state to the application at once, with no confirmation
			// step.
			DecorationApplication.getInstance().enablePushNotification(isChecked);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_verson:
			new UpdateTask().execute();
			break;
		case R.id.feedback:

			Intent intent = new Intent(getActivity(), FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.clear_cache:
			clearCache();
			break;
		case R.id.app_recomment:
			intent = new Intent(getActivity(), AppRecommendActivity.class);
			intent.putExtra(AppRecommendActivity.INTENT_TITLE, getResources()
					.getString(R.string.text_app_recommend));
			intent.putExtra(AppRecommendActivity.INTENT_LOADFILE,
					"http://app.provider.example/client/?app=b_decoration&type=android");
			startActivity(intent);
			break;
		case R.id.about:
			intent = new Intent(getActivity(), AboutActivity.class);
			startActivity(intent);
			break;

		case R.id.app_protocol:
			startActivity(new Intent(getActivity(), ProtocolActivity.class));
			break;
		case R.id.logout:
			// The same button logs out when a user is logged in and opens the login screen
			// otherwise.
			if (LoginManager.isLogin())
				logout();
			else
				login();
			break;

		}
	}

	private void login() {
		startActivity(new Intent(getActivity(), LoginActivity.class));
	}

	private void logout() {
		CustomDialogUtil.showCustomerDialog(getActivity(), R.string.app_title,
				R.string.confirm_exit_info, R.string.dialog_button_exit,
				R.string.dialog_button_cancel, new ConfirmDialogListener() {

					@Override
					public void onPositive(DialogInterface dialog) {
						// getCurrentUser() is dereferenced, so a user must be set when the exit is
						// confirmed. Its phone is read before setUser(null) runs, and the password
						// is stored as null.
						mApp.setUserPass(mApp.getCurrentUser().getU_phone(), null, "");
						mApp.setUser(null);
						// 断开连接并取消所有Notification
						DecorationApplication.getInstance()
								.disconnectIMandCancelAllNotification();
						Intent intent = new Intent(
								ActionTag.INTENT_ACTION_LOGGED_OUT);
						getActivity().sendBroadcast(intent);

						Intent loginIntent = new Intent(getActivity(),
								LoginActivity.class);
						// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
						// LoginActivity in the task. This activity is then finished explicitly.
						loginIntent.putExtra("is_clean_psw", true);
						loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(loginIntent);
						getActivity().finish();
					}

					@Override
					public void onNegative(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Version check built on UpgradeTask with the host activity and false. It attaches a progress
	 * dialog with the version_infoing text only while the activity is not finishing.
	 */
	class UpdateTask extends UpgradeTask {

		/**
		 * Field initializers run after the super constructor call, so context here is whatever
		 * UpgradeTask's constructor left in that field.
		 */
		CustomProgressDialog dialog = new CustomProgressDialog(context,
				R.style.dialog);

		public UpdateTask() {
			super(getActivity(), false);
			loadingresid = R.string.version_infoing;
			initLoadDialog(loadingresid);
		}

		/**
		 * The dialog text comes from resid, but the test reads the field loadingresid. The
		 * constructor sets both to the same value.
		 */
		private void initLoadDialog(int resid) {
			// When the activity is already finishing, loadingresid is cleared. The dialog is
			// attached only when loadingresid is non-zero.
			if (context instanceof Activity) {
				if (((Activity) context).isFinishing()) {
					loadingresid = 0;
				}
			}

			if (loadingresid != 0) {
				dialog.setResId(resid);
				setLoadingDialog(dialog);
			}
		}
	}

	/**
	 * Recomputes the cache size off the main thread. On completion it shows the new size and a
	 * toast. In this class it is reached only from the handler after a clear.
	 */
	private void calculateCacheSize() {
		new CommonAsyncTask<String>(mApp) {

			@Override
			public void onAfterDoInBackgroup(String result) {
				more_clear_cache_count.setText(result);
				Toast.makeText(context, "缓存已清理", Toast.LENGTH_SHORT).show();
			}

			@Override
			public String onDoInBackgroup() throws NetworkUnavailableException,
					HtppApiException, HttpParseException {
				return DataClearManager.getApplicationData(context);
			}

		}.execute();
	}

	/**
	 * Shows the loading dialog, then deletes application data on a background thread, passing an
	 * empty second argument. The thread never touches views; the result reaches the UI only
	 * through the handler message.
	 */
	private void clearCache() {
		loadingDialog.setMessage(R.string.text_more_clear_cache);
		loadingDialog.show();
		new Thread() {
			public void run() {
				DataClearManager
						.cleanApplicationData(mApp, "");

				// Message.obtain takes a pooled message instead of allocating a new one.
				Message msg = Message.obtain();
				msg.what = MSG_CLEAR_CACHE_OK;
				handler.sendMessage(msg);
			};
		}.start();
	}
}
