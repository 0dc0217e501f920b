/*
 * onPreExecute moves refreshInfo.page before the request and keeps the old value. The normal
 * answer and the exception path both end in deal, which restores the page when needed and updates
 * the adapter and list view. parse keeps an empty result apart from an unreadable one, so deal can
 * tell no rows from failure.
 */
package com.jalrarix.bdecoration.task;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.jalrarix.bdecoration.model.HasHeadResult;
import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.core.bean.common.CommonTaskInfo;
import com.jalrarix.core.json.JSONArray;
import com.jalrarix.core.reflect.ReflectUtil;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one page of a list: a HasHeadResult whose data is an array, each item copied into a new
 * object of the instance's class. A result other than 1 shows the server's msg.
 * <p>
 * With a list view, the task keeps the paging: refreshInfo.refresh true loads page 1 and replaces
 * the rows, false loads the next page and appends it. A failed load or an empty next page puts the
 * page back, so the next load-more asks for the same page again. The pull state is always reset,
 * and when refreshInfo.hasFooter is set the footer is shown while pages come back non-empty.
 * onAfterRefresh then gets the rows the list holds after a header refresh.
 * <p>
 * Without a list view, page is left to the caller and onAfterNoRefresh gets the parsed items, or
 * null when the load failed.
 */
public abstract class HasHeadListAsyncTask<T> extends CommonAsyncTask<HasHeadResult> {
	private final PullToRefreshListView listView;
	private final RefreshInfo refreshInfo;
	private final BaseListAdapter<T> adapter;
	private final T instance;
	/**
	 * The page before onPreExecute moved it; set only when a list view is present.
	 */
	private int previousPage;

	public HasHeadListAsyncTask(Context context, PullToRefreshListView listView,
			RefreshInfo refreshInfo, BaseListAdapter<T> adapter, T instance) {
		super(context);
		this.listView = listView;
		this.refreshInfo = refreshInfo;
		this.adapter = adapter;
		this.instance = instance;
	}

	public HasHeadListAsyncTask(Context context, T instance) {
		this(context, null, null, null, instance);
	}

	protected void onAfterRefresh(List<T> list) {
	}

	protected void onAfterNoRefresh(List<T> list) {
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (listView != null) {
			previousPage = refreshInfo.page;
			// Example: page 3 with refresh false requests page 4 and keeps 3; refresh true
			// requests page 1, and a failed refresh goes back to 3.
			refreshInfo.page = refreshInfo.refresh ? 1 : refreshInfo.page + 1;
		}
	}

	@Override
	protected void onPostExecute(CommonTaskInfo<HasHeadResult> info) {
		super.onPostExecute(info);
		// When the background step threw, deal(null) still runs, so the page is restored and the
		// pull indicator stops.
		if (info.getException() != null)
			deal(null);
	}

	@Override
	public void onAfterDoInBackgroup(HasHeadResult result) {
		List<T> list = null;
		// A null result and a non-1 result both leave list null, which deal treats as failure.
		if (result != null && result.getResult() == 1)
			list = parse(result.getData());
		else if (result != null && !TextUtils.isEmpty(result.getMsg()))
			ActivityUtil.showToast(context, result.getMsg());
		deal(list);
	}

	private void deal(List<T> list) {
		if (listView == null) {
			onAfterNoRefresh(list);
			return;
		}
		boolean refresh = refreshInfo.refresh;
		// An empty load-more also rolls back: page 4 with no rows returns page to 3, so the next
		// load-more asks for 4 again. An empty refresh keeps page 1.
		if (list == null || (!refresh && list.isEmpty()))
			refreshInfo.page = previousPage;
		// A refresh replaces the rows even with an empty list.
		if (list != null && refresh) {
			adapter.clear();
			adapter.addAll(list);
			adapter.notifyDataSetChanged();
		} else if (list != null && !list.isEmpty()) {
			adapter.addAll(list);
			adapter.notifyDataSetChanged();
		} else if (list != null) {
			ActivityUtil.showToast(context, "没有更多了");
		}
		// Reached on every path through deal, so the pull indicator is always reset.
		listView.onRefreshComplete();
		// A failure leaves the footer as it was.
		if (refreshInfo.hasFooter && list != null)
			listView.setFooterViewVisible(list.isEmpty() ? View.GONE : View.VISIBLE);
		if (refresh)
			onAfterRefresh(adapter.getList());
	}

	/**
	 * The items of data; empty data gives an empty list, data that cannot be read gives null.
	 */
	@SuppressWarnings("unchecked")
	private List<T> parse(String data) {
		List<T> list = new ArrayList<T>();
		if (TextUtils.isEmpty(data))
			return list;
		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++)
				list.add((T) ReflectUtil.copy(instance.getClass(), array.getJSONObject(i)));
			return list;
		} catch (Exception e) {
			// One unreadable item drops the whole page instead of returning part of it.
			return null;
		}
	}
}
