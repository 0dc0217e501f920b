/*
 * Backs a BaseAdapter with a plain List. Count, item and id all read from list, and an item's id
 * is its position, so ids change when items move.
 */
package com.jalrarix.core.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter over a list of items. addAll, clear and setList do not notify: callers call
 * notifyDataSetChanged when done.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> list = new ArrayList<T>();

	public BaseListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addAll(Collection<? extends T> items) {
		// A null collection is ignored rather than thrown on.
		if (items != null) {
			list.addAll(items);
		}
	}

	public void clear() {
		list.clear();
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		// Keeps the caller's list itself, so later changes to it show through; null becomes an
		// empty list so getCount never fails.
		this.list = list == null ? new ArrayList<T>() : list;
	}
}
