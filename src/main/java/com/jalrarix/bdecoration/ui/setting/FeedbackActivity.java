/*
 * Collects feedback text and an optional phone number and sends them through the application's API
 * in a CommonAsyncTask. The top bar's right button submits. The left button and the back key both
 * ask for confirmation when the trimmed feedback text is non-blank; otherwise they simply close. A
 * hint view shows only while the feedback field is empty. For any non-null reply the server's
 * message is shown as a toast, and the screen closes when the result is 1.
 */
package com.jalrarix.bdecoration.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.model.HasHeadResult;
import com.jalrarix.bdecoration.ui.util.CustomDialogUtil;
import com.jalrarix.bdecoration.ui.util.CustomProgressDialog;
import com.jalrarix.bdecoration.ui.view.Topbar;
import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.inter.ConfirmDialogListener;
import com.jalrarix.core.task.CommonAsyncTask;

import org.apache.commons.lang.StringUtils;

/**
 * 意见反馈界面
 * 
 */
public class FeedbackActivity extends BaseCommonActivity {

	private Topbar topbar;
	private EditText contentEditText, phoneEditText;
	private TextView text_num_tip;
	private DecorationApplication mApp;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.feedback_layout);
	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(R.string.text_feedback);
		topbar.setRightButton(getString(R.string.text_submit));
		text_num_tip = (TextView) findViewById(R.id.text_num_tip);
		topbar.setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// contentEditText is assigned further down, but it is only read when the button is
				// clicked. Whitespace-only text closes without the prompt.
				if (!contentEditText.getText().toString().trim().equals("")) {
					showExitTip();
				} else {
					finish();
				}
			}
		});
		contentEditText = (EditText) findViewById(R.id.et_feedback);
		phoneEditText = (EditText) findViewById(R.id.et_mobile);
		topbar.setRightListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});

		// Stops typing at 11 characters; submit then rejects any non-empty number shorter than
		// that.
		phoneEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
	}

	@Override
	protected void initData() {
		// The cast requires the base class's mApplication to be a DecorationApplication.
		mApp = (DecorationApplication) mApplication;
		contentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// This checks the raw length, so a field holding only spaces hides the hint even
				// though submit treats it as empty.
				if (s.length() > 0) {
					text_num_tip.setVisibility(View.GONE);
				} else {
					text_num_tip.setVisibility(View.VISIBLE);

				}
			}
		});
	}

	/**
	 * 提交信息
	 */
	private void submit() {
		String content = contentEditText.getText().toString().trim();
		String phone = phoneEditText.getText().toString();
		// Whitespace-only content is cleared, so the hint reappears and the field takes focus
		// again.
		if (StringUtils.isEmpty(content)) {
			showToast(R.string.text_feedback_null);
			contentEditText.setText("");
			contentEditText.requestFocus();
		} else if (!StringUtils.isEmpty(phone) && phone.length() != 11) {
			showToast(R.string.text_user_contact3);
			phoneEditText.requestFocus();
		} else {
			// The content sent is the trimmed text; the loading string id is used by the task's
			// progress dialog.
			new FeedbackTask(this, R.string.text_submit_loading, content, phone).execute();
		}
	}

	/**
	 * 提示是否退出
	 */
	private void showExitTip() {
		CustomDialogUtil.showCustomerDialog(this, R.string.app_title, R.string.text_feedback_exit_tip,
				R.string.dialog_button_exit, R.string.dialog_button_cancel, new ConfirmDialogListener() {

					@Override
					public void onPositive(DialogInterface dialog) {
						dialog.dismiss();
						finish();
					}

					@Override
					public void onNegative(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
	}

	@Override
	public void onBackPressed() {
		if (!contentEditText.getText().toString().trim().equals("")) {
			showExitTip();
		} else {
			finish();
		}
	}

	class FeedbackTask extends CommonAsyncTask<HasHeadResult> {
		private String content;
		private String phone;

		public FeedbackTask(Context context, int resid, final String content, final String phone) {
			super(context);
			// loadingresid is inherited and set before initLoadDialog, which may reset it to 0.
			loadingresid = resid;
			initLoadDialog(loadingresid);
			this.content = content;
			this.phone = phone;
		}

		/**
		 * Field initializers run after super(context) returns and before the rest of the
		 * constructor. The dialog is therefore built from the inherited context and already exists
		 * when initLoadDialog uses it.
		 */
		CustomProgressDialog dialog = new CustomProgressDialog(this.context, R.style.dialog);

		@Override
		public void onAfterDoInBackgroup(HasHeadResult r) {
			// A null reply leaves the screen open and shows no message.
			if (r != null) {
				FeedbackActivity.this.showToast(r.getMsg());
				if (r.getResult() == 1)
					FeedbackActivity.this.finish();
			}
		}

		@Override
		public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
			// getCurrentUser() is dereferenced directly, so a signed-in user is required before
			// submitting.
			return mApp.getApi().feedback(mApp.getCurrentUser().getU_id(), content, phone);
		}

		/**
		 * Sets loadingresid to 0 if the activity is already finishing. The dialog is attached
		 * whenever loadingresid is non-zero.
		 */
		private void initLoadDialog(int resid) {
			if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
				loadingresid = 0;
			}
			if (loadingresid != 0) {
				dialog.setResId(resid);
				setLoadingDialog(dialog);
			}
		}

	}
}
