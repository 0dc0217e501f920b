/*
 * Shows the signed-in user's honors in a pull-to-refresh list, opens UserHonorAddActivity to add
 * one, and deletes one on a confirmed long press. GetHonorListTask loads the list through
 * HasHeadListAsyncTask, which is handed the list view, adapter and the shared mRefreshInfo, and
 * each finished load replaces userHornorLists. DeleteHonorTask reads that same list to turn the
 * pressed position into an honor id. After a delete it reloads the list and broadcasts
 * Constant.HONOR_EDIT. Reloads happen on every onResume and on every pull-down, both through
 * updateData.
 */
package com.jalrarix.bdecoration.ui.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.model.HasHeadResult;
import com.jalrarix.bdecoration.model.UserHonor;
import com.jalrarix.bdecoration.task.HasHeadListAsyncTask;
import com.jalrarix.bdecoration.ui.adapter.UserHonorListAdapter;
import com.jalrarix.bdecoration.ui.util.Constant;
import com.jalrarix.bdecoration.ui.util.CustomDialogUtil;
import com.jalrarix.bdecoration.ui.view.Topbar;
import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.inter.ConfirmDialogListener;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class UserHonorActivity extends BaseCommonActivity implements
		View.OnClickListener {
	private Topbar topbar;
	private PullToRefreshListView listview;
	/**
	 * Last loaded honors, in the order the adapter shows them; DeleteHonorTask indexes it with the
	 * long-pressed position to find the honor to delete.
	 */
	private List<UserHonor> userHornorLists;
	private UserHonorListAdapter adapter;
	private DecorationApplication app;
	/**
	 * One instance is shared by every GetHonorListTask; updateData sets its refresh flag before
	 * each run.
	 */
	private RefreshInfo mRefreshInfo;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.user_honor_layout);

	}

	@Override
	protected void initView() {
		listview = (PullToRefreshListView) findViewById(R.id.listview_user_honor);
		topbar = (Topbar) findViewById(R.id.topbar);
	}

	@Override
	protected void initData() {
		app = (DecorationApplication) mApplication;
		mRefreshInfo = new RefreshInfo();
		adapter = new UserHonorListAdapter(this);
		listview.setAdapter(adapter);
		topbar.setTitle(getResources().getString(R.string.text_user_honor));
		topbar.setRightButton(getResources().getString(R.string.text_add));
		topbar.setRightListener(this);
		userHornorLists = new ArrayList<UserHonor>();
		listview.setOnRefreshListener(refreshListener);
		listview.setOnItemLongClickListener(onLongClickListener);
	}

	@Override
	protected void onResume() {
		// Reloading on every resume is what shows an honor added in UserHonorAddActivity once that
		// screen finishes and this one comes back.
		updateData(true);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_button:
			Intent intent = new Intent(this, UserHonorAddActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	class GetHonorListTask extends HasHeadListAsyncTask<UserHonor> {

		public GetHonorListTask(Context context) {
			// The base task gets the list view, refresh state, adapter and a fresh UserHonor, and
			// fills the list from the result of onDoInBackgroup.
			super(context, listview, mRefreshInfo, adapter, new UserHonor());
		}

		@Override
		protected void onAfterRefresh(List<UserHonor> honors) {
			super.onAfterRefresh(honors);
			// Keeps the shown list so that a later delete can look up the honor's h_id by
			// position.
			userHornorLists = honors;
		}

		@Override
		public HasHeadResult onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {

			// Yields null without any request when no user is signed in or the user has no u_id.
			return app.getCurrentUser() != null && app.getCurrentUser().getU_id() != null ? app
					.getApi().getHonorList(app.getCurrentUser().getU_id())
					: null;
		}

	}

	private void updateData(boolean refresh) {
		mRefreshInfo.refresh = refresh;
		new GetHonorListTask(this).execute();
	}

	private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onHeaderRefresh() {
			updateData(true);
		}

		@Override
		public void onFooterRefresh() {
		}
	};

	class DeleteHonorTask extends CommonAsyncTask<HasHeadResult> {
		/**
		 * Position in userHornorLists, captured when the user confirmed the delete.
		 */
		private int position;

		public DeleteHonorTask(Context context, int resid, int position) {
			super(context, resid);
			this.position = position;
		}

		@Override
		public void onAfterDoInBackgroup(HasHeadResult hasHeadResult) {
			if (hasHeadResult != null) {
				// Only a result of 1 counts as deleted; a null result or any other value leaves
				// the list as it is with no message.
				if (hasHeadResult.getResult() == 1) {
					showToast(R.string.text_delete_success);
					updateData(true);
					// Tells receivers listening for Constant.HONOR_EDIT that the set of honors
					// changed.
					sendBroadcast(new Intent(Constant.HONOR_EDIT));
				}
			}
		}

		@Override
		public HasHeadResult onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Example: confirming a delete on position 2 sends the current u_id together with
			// userHornorLists.get(2).getH_id().
			return userHornorLists != null ? app.getApi()
					.deleteHonor(app.getCurrentUser().getU_id(), userHornorLists
							.get(position).getH_id()) : null;
		}

	}

	private AdapterView.OnItemLongClickListener onLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// Asks for confirmation first; only the positive button starts DeleteHonorTask, and
			// the final position is captured by the listener for it.
			CustomDialogUtil.showCustomerDialog(UserHonorActivity.this,
					"提示", "您确定要删除吗",
					"确定", "取消",
					new ConfirmDialogListener() {

						@Override
						public void onPositive(DialogInterface dialog) {
							new DeleteHonorTask(UserHonorActivity.this,
									R.string.text_honor_deleting, position)
									.execute();
						}

						@Override
						public void onNegative(DialogInterface dialog) {

						}
					});
			// Returning false leaves the long press unconsumed.
			return false;
		}
	};
}
