/*
 * Entry screen that sends a user who is still logged in straight to HomeActivity, or else checks
 * the typed phone and password and logs in on a background task. preparedCreate reads both intent
 * flags first, because initData and the task's result handling depend on them. A successful
 * LoginTask fills DecorationApplication in a fixed order: the user, then the stored credentials
 * and role, then an IM account reset. Only after that does the screen pick where to go next.
 */
package com.jalrarix.bdecoration.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.model.HasHeadResult;
import com.jalrarix.bdecoration.model.User;
import com.jalrarix.bdecoration.tool.LoginManager;
import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.reflect.ReflectUtil;
import com.jalrarix.core.task.CommonAsyncTask;

import java.io.UnsupportedEncodingException;

/**
 * Launcher. A user still logged in goes straight on to HomeActivity. Otherwise the phone and
 * password form logs in; afterwards "fromOther" returns to the caller, the first login shows the
 * guide, any other opens HomeActivity. "is_clean_psw" (after logout) shows the form with an empty
 * password.
 */
public class LoginActivity extends BaseCommonActivity implements View.OnClickListener {
	private DecorationApplication app;
	private EditText login_name;
	private EditText login_password;
	private boolean fromOther;
	private boolean cleanPassword;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		app = (DecorationApplication) mApplication;
		fromOther = getIntent().getBooleanExtra("fromOther", false);
		cleanPassword = getIntent().getBooleanExtra("is_clean_psw", false);
		setContentView(R.layout.layout_login_activity);
		// With is_clean_psw set, the auto-forward is skipped even while LoginManager still reports
		// a login, so the form is always shown after logout.
		if (!cleanPassword && LoginManager.isLogin()) {
			// The IM account is reset on both ways into the app: here, and after a fresh login in
			// LoginTask.
			app.resetIMAccount();
			startActivity(new Intent(this, HomeActivity.class));
			finish();
		}
	}

	@Override
	protected void initView() {
		login_name = (EditText) findViewById(R.id.login_name);
		login_password = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.clear_name).setOnClickListener(this);
		findViewById(R.id.clear_password).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// The saved user name fills the form even when is_clean_psw is set; only the password is
		// left blank then.
		if (app.getUsername() != null) {
			login_name.setText(app.getUsername());
		}
		if (!cleanPassword && app.getRemPassword()) {
			login_password.setText(app.getPassword());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_name:
			login_name.setText("");
			break;
		case R.id.clear_password:
			login_password.setText("");
			break;
		case R.id.login:
			// Only the phone is trimmed; the password is sent exactly as typed, spaces included.
			String phone = login_name.getText().toString().trim();
			String password = login_password.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				showToast(R.string.msg_phone_empty);
			} else if (!phone.matches("\\d{11}")) {
				showToast(R.string.msg_phone_invalidate);
			} else if (TextUtils.isEmpty(password)) {
				showToast(R.string.msg_input_psw);
			} else {
				new LoginTask(phone, password).execute();
			}
			break;
		default:
			break;
		}
	}

	private class LoginTask extends CommonAsyncTask<HasHeadResult> {
		private String phone;
		private String password;

		LoginTask(String phone, String password) {
			super(LoginActivity.this, R.string.msg_is_logining);
			this.phone = phone;
			this.password = password;
		}

		@Override
		public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			try {
				return app.getApi().login(phone, password);
			} catch (UnsupportedEncodingException e) {
				throw new HtppApiException(e);
			}
		}

		/**
		 * The password is stored as typed: changing it later compares against this value.
		 */
		@Override
		public void onAfterDoInBackgroup(HasHeadResult result) {
			// With no result the screen stays as it is and nothing is stored.
			if (result == null) {
				return;
			}
			// Any result code other than 1 is a refusal, and its message is shown as it came back.
			if (result.getResult() != 1) {
				showToast(result.getMsg());
				return;
			}
			User user;
			try {
				// The data payload is parsed as JSON and copied into a new User; a parse or copy
				// failure returns before any application state changes.
				user = ReflectUtil.copy(User.class, new JSONObject(result.getData()));
			} catch (Exception e) {
				showToast(R.string.text_http_parse_error);
				return;
			}
			app.setUser(user);
			// A missing role is stored as an empty string, never as null.
			app.setUserPass(phone, password, user.getU_role() == null ? "" : user.getU_role());
			app.resetIMAccount();
			showToast(R.string.msg_login_suc);
			// RESULT_OK lets a caller that started this screen for a result see that the login
			// worked.
			setResult(RESULT_OK);
			// When fromOther is set, finishing returns to the caller. Otherwise isFirst picks the
			// guide for a first login and HomeActivity for any later one.
			if (!fromOther) {
				startActivity(new Intent(LoginActivity.this, app.isFirst() ? GuideActivity.class
						: HomeActivity.class));
			}
			finish();
		}
	}
}
