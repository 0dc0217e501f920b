/*
 * Lists system messages in a pull-to-refresh list. initData creates the shared RefreshInfo with
 * footer loading on and runs a header refresh. Pulling down or up sets its refresh flag and starts
 * GetSystemListBeanTask. That task requests the page held in RefreshInfo and hands the list view,
 * RefreshInfo and adapter to its HasHeadListAsyncTask base.
 */
package com.jalrarix.bdecoration.ui.systemmessage;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.model.HasHeadResult;
import com.jalrarix.bdecoration.model.SystemListBean;
import com.jalrarix.bdecoration.task.HasHeadListAsyncTask;
import com.jalrarix.bdecoration.ui.adapter.SystemListAdapter;
import com.jalrarix.bdecoration.ui.view.EmptyView;
import com.jalrarix.bdecoration.ui.view.Topbar;
import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class SystemMessageListActivity extends BaseCommonActivity {
	private PullToRefreshListView mListView;

	/**
	 * Holds the refresh flag and page number shared with every GetSystemListBeanTask; this class
	 * only reads the page.
	 */
	private RefreshInfo mRefreshInfo;

	private DecorationApplication app;

	private SystemListAdapter mSystemListAdapter;
	private EmptyView emptyView;

	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mistakes_list);
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		app = (DecorationApplication) mApplication;
	}

	@Override
	protected void onResume() {
		// Redraws the rows whenever the screen resumes; this needs mSystemListAdapter, created in
		// initView, to exist by then.
		mSystemListAdapter.notifyDataSetChanged();
		super.onResume();
	}

	
	@Override
	protected void initView() {
		emptyView = new EmptyView(this, R.string.text_no_data);

		Topbar topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle("系统消息");

		mSystemListAdapter = new SystemListAdapter(this);
		mListView.setAdapter(mSystemListAdapter);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onHeaderRefresh() {
				headRefresh();
			}

			@Override
			public void onFooterRefresh() {
				footRefresh();
			}
		});

	}

	/**
	 * Footer pull: refresh is set to false and the page is left unchanged, so the request uses
	 * whatever page RefreshInfo holds.
	 */
	private void footRefresh() {
		mRefreshInfo.refresh = false;
		new GetSystemListBeanTask(this).execute();
	}

	private void headRefresh() {
		mRefreshInfo.refresh = true;
		new GetSystemListBeanTask(this).execute();
	}

	@Override
	protected void initData() {
		// Must exist before headRefresh, which writes its refresh flag.
		mRefreshInfo = new RefreshInfo();
		mRefreshInfo.setHasFooter(true);
		headRefresh();
	}

	class GetSystemListBeanTask extends HasHeadListAsyncTask<SystemListBean> {

		public GetSystemListBeanTask(Context context) {
			super(context, mListView, mRefreshInfo, mSystemListAdapter,
					new SystemListBean());
		}

		@Override
		public HasHeadResult onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			HasHeadResult hasHeadResult = null;
			// An encoding failure is swallowed and null is returned.
			try {
				hasHeadResult = app.getApi()
						.getSystemList(mRefreshInfo.page);
			} catch (UnsupportedEncodingException e) {
			}
			return hasHeadResult;
		}

		@Override
		protected void onAfterRefresh(List<SystemListBean> list) {
			// The empty view is attached only once, on the first refresh that reaches this method;
			// an empty or null list resets its text to the no-data message.
			if (mListView.getActureListView().getEmptyView() == null)
				mListView.setEmptyView(emptyView);
			if (list == null || list.size() == 0)
				((TextView) emptyView.findViewById(R.id.tv_nodata))
						.setText(R.string.text_no_data);
		}
	}

}
