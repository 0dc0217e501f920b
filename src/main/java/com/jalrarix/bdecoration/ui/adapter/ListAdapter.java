package com.jalrarix.bdecoration.ui.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's simple list adapters. setList keeps the list given, so changes made to it by
 * its owner show up after notifyDataSetChanged.
 */
public abstract class ListAdapter<T> extends android.widget.BaseAdapter {
	protected Context context;
	protected List<T> list;

	public ListAdapter(Context context) {
		this(context, new ArrayList<T>());
	}

	public ListAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	public void setList(List<T> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
