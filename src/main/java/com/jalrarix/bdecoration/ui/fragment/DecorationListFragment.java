/*
 * Base fragment that shows a titled pull-to-refresh list of T items and decides when to fire the
 * first header refresh. Subclasses supply the title. Callers set the adapter, empty view and
 * listeners either before the view exists, when they are stored and applied in onCreateView, or
 * afterwards, when they are applied directly. The first refresh runs in onCreateView unless
 * dontNeedFirstRefresh is set, otherwise it waits for setUserVisibleHint, with isDataRefresh and
 * isNeedRefresh keeping it from repeating. onViewCreated binds the adapter and posts a focus
 * request through mHandler, which onDestroyView cancels.
 */
package com.jalrarix.bdecoration.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.interfaces.OnListFragmentItemClickListener;
import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

public abstract class DecorationListFragment<T> extends Fragment {
	private ListView mListView;
	private PullToRefreshListView lv_listview;
	private BaseListAdapter<T> mAdapter;
	private View emptyView;
	private TextView title;

	/**
	 * True once a header refresh has been started or setIsFirstFragment was called;
	 * setUserVisibleHint refreshes on its own only while this is false, unless isNeedRefresh is
	 * set.
	 */
	private boolean isDataRefresh = false;

	/**
	 * Forwards list clicks with this fragment as the source; it is attached only in onCreateView,
	 * so a listener set later is stored but hooked up only when the view is built again.
	 */
	final private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			onItemClickListener.onItemClickListener(
					DecorationListFragment.this, v, position, id);
		}
	};

	private boolean mListShown;

	private boolean isActivityCreated;
	private PullToRefreshBase.OnRefreshListener onRefreshListener;
	private OnListFragmentItemClickListener onItemClickListener;
	private boolean dontNeedDivider;
	private boolean isNeedRefresh = false;
	/**
	 * An empty or null title hides the title view.
	 */
	public abstract String initTitleName();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fr_list, null, false);
		title = (TextView) view.findViewById(R.id.title);
		String str_title = initTitleName();
		if(TextUtils.isEmpty(str_title)){
			title.setVisibility(View.GONE);
		}else{
			title.setText(str_title);
		}
		lv_listview = (PullToRefreshListView) view
				.findViewById(R.id.pull_listview);
		
		// Read only here, so it must be set before the view is built; a transparent color drawable
		// hides the divider, otherwise dividers are one pixel high.
		if(dontNeedDivider){
			lv_listview.getRefreshableView().setDivider(
					new ColorDrawable(0));
		}else{
			lv_listview.getActureListView().setDividerHeight(1);
		}

		if (emptyView != null) {
			lv_listview.setEmptyView(emptyView);
		}
		if (onRefreshListener != null) {
			lv_listview.setOnRefreshListener(onRefreshListener);
			// With dontNeedFirstRefresh set, loading waits for setUserVisibleHint, since
			// isDataRefresh stays false.
			if(!dontNeedFirstRefresh){
				isDataRefresh = true;
				onRefreshListener.onHeaderRefresh();
			}
		}
		if (onItemClickListener != null) {
			lv_listview.setOnItemClickListener(mOnClickListener);
		}
		return view;
	}

	/**
	 * 是否需要请求数据
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The first time the page becomes visible, it refreshes if no refresh has run yet.
		// setNeedRefresh(true) forces one more refresh on the next visible call that has a listener.
		if (isVisibleToUser && onRefreshListener != null && (!isDataRefresh || isNeedRefresh)) {
			isDataRefresh = true;
			isNeedRefresh = false;
			onRefreshListener.onHeaderRefresh();
		}
	}
	
	public void setNeedRefresh(boolean b) {
		isNeedRefresh = b;
	}
	/**
	 * 不在创建时刷新，等页面可见时再请求数据
	 */
	public void setVisiableRefreshDate() {
		// Clearing isDataRefresh is what lets the next visible hint start the refresh.
		isDataRefresh = false;
		dontNeedFirstRefresh = true;
	}
	/**
	 * 创建时刷新，页面可见时不再重复请求数据
	 */
	public void setIsFirstFragment() {
		// Setting isDataRefresh keeps the visible hint from refreshing again unless
		// setNeedRefresh(true) is called.
		isDataRefresh = true;
		dontNeedFirstRefresh = false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isActivityCreated = true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after onCreateView, so lv_listview is set; mAdapter may still be null if no adapter
		// has been given yet.
		mListView = lv_listview.getActureListView();
		if (mListView != null) {
			mListView.setAdapter(mAdapter);
			if (!mListShown) {
				setListShown(true, getView().getWindowToken() != null);
			} else {
				// When the list is already marked shown, no focus request is posted here.
				return;
			}
		}
		mHandler.post(mRequestFocus);
	}

	public void setDontNeedDivider(boolean dontNeedDivider) {
		this.dontNeedDivider = dontNeedDivider;
	}

	public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
		// Before onActivityCreated the listener is only stored, and onCreateView attaches it.
		if (isActivityCreated) {
			lv_listview.setOnRefreshListener(onRefreshListener);
		}

	}

	private boolean dontNeedFirstRefresh;
	public void setDontNeedFirstRefresh(boolean dontNeedFirstRefresh) {
		this.dontNeedFirstRefresh = dontNeedFirstRefresh;
	}

	public void setAdapter(BaseListAdapter<T> adapter) {
		setListAdapter(adapter);
	}

	public void setListAdapter(BaseListAdapter<T> adapter) {
		// With no list view yet the adapter is only stored, and onViewCreated binds it.
		boolean hadAdapter = mAdapter != null;
		mAdapter = adapter;
		if (mListView != null) {
			mListView.setAdapter(adapter);
			if (!mListShown && !hadAdapter) {
				// The list was hidden, and previously didn't have an
				// adapter. It is now time to show it.
				setListShown(true, getView().getWindowToken() != null);
			}
		}
	}

	final private Handler mHandler = new Handler();
	final private Runnable mRequestFocus = new Runnable() {
		public void run() {
			lv_listview.focusableViewAvailable(lv_listview);
		}
	};

	/**
	 * Marks the list as shown and requests focus for it.
	 */
	private void setListShown(boolean shown, boolean animate) {
		if (mListShown == shown) {
			return;
		}
		mListShown = shown;

		mHandler.post(mRequestFocus);
	}

	@Override
	public void onDestroyView() {
		mHandler.removeCallbacks(mRequestFocus);
		lv_listview = null;
		// Setters called until the view is built again only store their value.
		isActivityCreated = false;
		mListShown = false;
		super.onDestroyView();
	}

	public PullToRefreshListView getRefreshListview() {
		return lv_listview;
	}

	public BaseListAdapter<T> getListAdapter() {
		return mAdapter;
	}

	public void setEmptyView(View emptyView) {
		this.emptyView = emptyView;
		if (isActivityCreated) {
			lv_listview.setEmptyView(emptyView);
		}
	}

	public View getEmptyView() {
		return mListView != null ? mListView.getEmptyView() : null;
	}

	public void setOnItemClickListener(
			OnListFragmentItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public T getItemData(int position) {
		List<T> list = getListAdapter().getList();
		// Returns null for a negative index, a missing list or an index past the end, e.g.
		// position 3 in a three-item list.
		if (position < 0 || list == null
				|| (list != null && position >= list.size())) {
			return null;
		}
		return list.get(position);
	}
}
