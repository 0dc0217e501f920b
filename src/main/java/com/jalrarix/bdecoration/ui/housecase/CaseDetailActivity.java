/*
 * Hosts a PhotoFragment, passing on the "c_id" and "type" extras, and guards the back key while an
 * existing case is being edited. handlerBack finds the visible fragment; if it is tagged
 * "CasePublishFragment" and its arguments carry a non-empty c_id, the first back press opens a
 * confirm dialog and is blocked. Confirming discards the edits by replacing the case detail with a
 * new CaseData, raises the refresh flag, sets isBack and calls onBackPressed again, which then
 * goes through.
 */
package com.jalrarix.bdecoration.ui.housecase;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.ui.util.CustomDialogUtil;
import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.inter.ConfirmDialogListener;

import java.util.List;

public class CaseDetailActivity extends BaseCommonActivity implements
		View.OnClickListener {
	@Override
	protected void initData() {
		// The fragment receives its arguments in a bundle before it is added to R.id.content.
		Bundle bundle = new Bundle();
		String cId = getIntent().getStringExtra("c_id");
		String type = getIntent().getStringExtra("type");
		bundle.putString("c_id", cId);
		bundle.putString("type", type);
		PhotoFragment photoFragment = new PhotoFragment();
		photoFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.content, photoFragment).commit();

	}

	@Override
	protected void initView() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_case);
	}
	/**
	 * True only after the user confirmed leaving the edit; reset to false after the back goes
	 * through, so the next edit asks again.
	 */
	private boolean isBack;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// When handlerBack allows leaving, the back key is consumed here and routed to
		// onBackPressed; otherwise the key falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && handlerBack()) {
			onBackPressed();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	public void onBackPressed() {
		if(handlerBack()){
			super.onBackPressed();
			isBack=false;
		}
	}

	private boolean handlerBack() {
		FragmentManager ftManager = getSupportFragmentManager();
		List<Fragment> list = ftManager.getFragments();
		// No fragments, or a null list from the manager, means nothing needs guarding, so back is
		// allowed.
		if (list == null || list.size() == 0)
			return true;
		Fragment currentFragment = null;
		// Keeps the last non-hidden fragment in the manager's list order as the current one.
		for (Fragment f : list) {
			if (f != null && !f.isHidden()) {
				currentFragment = f;
			}
		}

		if (currentFragment != null) {
			String tag = currentFragment.getTag();
			if ("CasePublishFragment".equals(tag)) {
				CasePublishFragment publishFragment = (CasePublishFragment) ftManager
						.findFragmentByTag("CasePublishFragment");
				if (publishFragment != null) {
					Bundle bundle = publishFragment.getArguments();
					if (bundle != null
							&& !TextUtils.isEmpty(bundle.getString("c_id"))) {
						//是编辑
						if(!isBack){
							showLeaveEditDialog();
							return false;
						}
					}
					// Reached when not editing or when leaving was already confirmed; the publish
					// fragment is refreshed before back is allowed.
					publishFragment.refreshView();
				}
				return true;
			}
		}
		return true;
	}
	private void showLeaveEditDialog(){

		CustomDialogUtil.showCustomerDialog(this,
				R.string.text_edit, R.string.text_confirm_edit,
				R.string.text_apply_submit, R.string.text_apply_cancel,
				new ConfirmDialogListener() {

					@Override
					public void onPositive(DialogInterface dialog) {
						// Set before calling onBackPressed so that handlerBack lets this second
						// back press through instead of showing the dialog again.
						isBack=true;
						DecorationApplication
						.getInstance()
						.setCaseDetail(
								new CaseData());
						DecorationApplication
						.getInstance()
						.setRefresh(
								true);
						onBackPressed();
						
					}

					@Override
					public void onNegative(DialogInterface dialog) {
						// Cancelling keeps back blocked, so the user stays on the edit screen.
						isBack=false;
						
					}
				});
	}
}
