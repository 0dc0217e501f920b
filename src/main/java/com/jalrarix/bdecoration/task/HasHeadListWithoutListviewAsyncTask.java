/*
 * Uses the parent's constructor without a list view, so paging is left alone and every outcome
 * reaches onAfterNoRefresh.
 */
package com.jalrarix.bdecoration.task;

import android.content.Context;

import java.util.List;

/**
 * Loads a whole list (a HasHeadResult whose data is an array) for a screen without a list view.
 * On success the listener gets the items, an empty list for none; a failure does not call it.
 */
public abstract class HasHeadListWithoutListviewAsyncTask<T> extends HasHeadListAsyncTask<T> {

	public interface DealListResultListener<T> {
		void dealResult(List<T> result);
	}

	private final DealListResultListener<T> listener;

	public HasHeadListWithoutListviewAsyncTask(Context context, T instance,
			DealListResultListener<T> listener) {
		super(context, instance);
		this.listener = listener;
	}

	@Override
	protected void onAfterNoRefresh(List<T> list) {
		// null marks a failed or unreadable load, after which the screen gets no callback.
		if (list != null)
			listener.dealResult(list);
	}
}
