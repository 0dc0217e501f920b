/*
 * Changes the user's password. The submit button in the top bar hides the keyboard and runs
 * checkText, which validates the three fields and stores the trimmed values. Only if that passes
 * does ModifyTask send the user id, new password and old password through the API. On success the
 * application is given the new password with the stored username, a toast is shown and the screen
 * closes. The display row and its checkbox switch the input type between hidden and visible text.
 */
package com.jalrarix.bdecoration.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.interfaces.DealResultListener;
import com.jalrarix.bdecoration.model.HasHeadResult;
import com.jalrarix.bdecoration.model.User;
import com.jalrarix.bdecoration.task.HasHeadAsyncTask;
import com.jalrarix.bdecoration.ui.view.Topbar;
import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;

import java.io.UnsupportedEncodingException;

public class ModifyPassActivity extends BaseCommonActivity implements View.OnClickListener{
	private Topbar topbar;
	private EditText et_old_pass;
	private EditText et_new_pass;
	private CheckBox cb_display_password;
	private LinearLayout display_password;
	/**
	 * Trimmed inputs captured by checkText, later read by ModifyTask's background call and its
	 * result listener.
	 */
	private String oldPass;
	private String newPass;
	private String ensurePass;
	private EditText et_ensure_pass;
	private DecorationApplication app;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.modify_password);
	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		et_old_pass = (EditText) findViewById(R.id.et_old_password);
		et_new_pass = (EditText) findViewById(R.id.et_new_password);
		cb_display_password = (CheckBox) findViewById(R.id.cb_display_password);
		display_password = (LinearLayout) findViewById(R.id.display_password);
		et_ensure_pass = (EditText) findViewById(R.id.et_ensure_new_password);
	}

	@Override
	protected void initData() {
		topbar.setTitle(R.string.text_password_modify);
		topbar.setRightButton(R.string.text_submit);
		topbar.setRightListener(this);
		display_password.setOnClickListener(this);
		app = ((DecorationApplication) mApplication);
		//选中和未选中时对输入内容的处理
		cb_display_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Visibility switching covers the old and new password fields; the confirm field
				// keeps its input type.
				if(isChecked){
					et_old_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					et_new_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					
				}
				else{
					et_old_pass.setInputType((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
					et_new_pass.setInputType((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_button:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		       // 隐藏软键盘
			imm.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// No request is sent unless every check passes.
			if(checkText()){
			new ModifyTask(this, new User()).execute();}
			break;
			
		case R.id.display_password:
			// Tapping the row toggles the checkbox, whose listener then switches the input types.
			if(cb_display_password.isChecked()){
				cb_display_password.setChecked(false);
			}
			else{
				cb_display_password.setChecked(true);
			}
		default:
			break;
		}
	}
	
	/**
	 * Checks run in order and stop at the first failure, which shows a toast: old password filled,
	 * new password filled, new password at least 6 characters, confirmation filled, new password
	 * equal to the confirmation, and old password equal to the one held by the application. All
	 * values are trimmed first, so " abc12 " counts as 5 characters and fails the length check.
	 * Only a mismatch between the new password and the confirmation clears both fields and focuses
	 * the new one.
	 */
	private boolean checkText(){
		boolean isPass=false;
		oldPass = et_old_pass.getText().toString().trim();
		newPass = et_new_pass.getText().toString().trim();
		ensurePass = et_ensure_pass.getText().toString().trim();
		if(!TextUtils.isEmpty(oldPass)){
			if(!TextUtils.isEmpty(newPass)){
				if(newPass.length() >=6 ){
					if(!TextUtils.isEmpty(ensurePass)){
						if(newPass.equals(ensurePass)){
							// The old password is compared locally with the application's stored
							// password, after trimming it.
							if(((DecorationApplication) mApplication).getPassword().trim().equals(oldPass)){
								isPass=true;
							}
							else{
								showToast("\u60a8\u8f93\u5165\u7684\u65e7\u5bc6\u7801\u4e0d\u6b63\u786e,\u8bf7\u91cd\u65b0\u8f93\u5165");
							}
						}
						else{
							showToast("\u60a8\u4e24\u6b21\u8f93\u5165\u7684\u65b0\u5bc6\u7801\u4e0d\u4e00\u81f4\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
							et_new_pass.setText("");
							et_new_pass.requestFocus();
							et_ensure_pass.setText("");
						}
					}
					else{
						showToast("\u8bf7\u518d\u6b21\u8f93\u5165\u65b0\u5bc6\u7801");
					}
				}
				else{
					showToast("\u8bf7\u8f93\u51656-16\u4f4d\u65b0\u5bc6\u7801");
				}
			}else{
				showToast("\u8bf7\u8f93\u5165\u65b0\u5bc6\u7801");
			}
		}else{
			showToast("\u8bf7\u8f93\u5165\u65e7\u5bc6\u7801");
		}
		return isPass;
	}
	/**
	 * Sends the change and, once a result arrives, stores the new password in the application,
	 * shows a toast and closes the screen.
	 */
	class ModifyTask extends HasHeadAsyncTask<User> {
		public ModifyTask(Context context, User user) {
			super(ModifyPassActivity.this, R.string.text_password_modifying,  new DealResultListener<User>() {

				@Override
				public void dealResult(User t) {
					// Saves the new password under the current username, so later local checks in
					// checkText compare against it.
					app.setUserPass(app.getUsername(), newPass, "");
					showToast("\u4fee\u6539\u5bc6\u7801\u6210\u529f");
					finish();
				}
			}, new User());

		}

		@Override
		public HasHeadResult  onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			HasHeadResult hasHeadResult = null;
			try {
				// Arguments are the user id, the new password, then the old password.
				hasHeadResult = app.getApi().modifyPassword( app.getCurrentUser().getU_id(),newPass, oldPass);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return hasHeadResult;
		}
	}
	
	
}
