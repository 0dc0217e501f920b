/*
 * Shows the design PM's comments in a pull-to-refresh list. The list and adapter are built in
 * onCreateView, while the app, the user and the shared RefreshInfo are set in onActivityCreated.
 * The first load starts in onActivityCreated or in setUserVisibleHint, whichever one finds the
 * page visible and refreshInfo set. A pull down reloads and a pull up fetches more, both through
 * GetCommentListTask, which hands the same RefreshInfo to HasHeadListAsyncTask and to the API
 * call.
 */
package com.jalrarix.bdecoration.ui.designpm;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.model.Comment;
import com.jalrarix.bdecoration.model.HasHeadResult;
import com.jalrarix.bdecoration.model.User;
import com.jalrarix.bdecoration.task.HasHeadListAsyncTask;
import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

public class DesignPmCommentFragment extends Fragment {

	private static final String TAG = "DesignPmCommentFragment";
	private DecorationApplication app;
	private User user;
	private DesignPmCommentAdapter adapter;
	private RefreshInfo refreshInfo;
	private PullToRefreshListView list;
	/**
	 * Becomes true once the first load has started, so neither lifecycle path starts it a second
	 * time.
	 */
	private boolean isInit;
	public static DesignPmCommentFragment newInstance() {
		return new DesignPmCommentFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.designpm_comment, null);
		list = (PullToRefreshListView)view.findViewById(R.id.designpm_comment_list);
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onHeaderRefresh() {
				refreshData();
			}
			
			@Override
			public void onFooterRefresh() {
				getMoreData();
			}
		});
		adapter = new DesignPmCommentAdapter(getActivity());
		list.setAdapter(adapter);
		list.setFooterViewVisible(0);
		return view;
	}
	
	/**
	 * The refresh flag is true for a header pull and false for a footer pull. The task and
	 * getDesignPmComment read it from the same RefreshInfo object.
	 */
	private void refreshData() {
		refreshInfo.refresh = true;
		new GetCommentListTask(getActivity(), list, refreshInfo, adapter, new Comment()).execute();
	}
	
	private void getMoreData() {
		refreshInfo.refresh = false;
		new GetCommentListTask(getActivity(), list, refreshInfo, adapter, new Comment()).execute();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		app = (DecorationApplication)getActivity().getApplication();
		// The user is read only once here, so every later request sends this user's id.
		user = app.getCurrentUser();
		refreshInfo = new RefreshInfo();
		refreshInfo.hasFooter = true;
		// A page marked visible before this point loads now.
		if(getUserVisibleHint() && !isInit) {
			isInit = true;
			refreshData();
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// isInit makes the first load happen once only. Later visibility changes rely on
		// pull-to-refresh. Before onActivityCreated the load waits for it.
		if(isVisibleToUser && !isInit && refreshInfo != null) {
			isInit = true;
			refreshData();
		}
	}
	
	
	class GetCommentListTask extends HasHeadListAsyncTask<Comment> {


		public GetCommentListTask(Context context,
				PullToRefreshListView listView, RefreshInfo listRefresh,
				BaseListAdapter<Comment> adapter, Comment instance) {
			super(context, listView, listRefresh, adapter, instance);
		}


		@Override
		public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
			// refreshInfo here is the fragment's field, which is the same object passed to the
			// constructor as listRefresh.
			return app.getApi().getDesignPmComment(user.getU_id(), refreshInfo);
		}
		
		
		
	}
}
