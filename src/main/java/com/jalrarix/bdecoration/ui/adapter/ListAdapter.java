/*
 * Adds redraw to BaseListAdapter: every setList, including the one in the list constructor, is
 * followed by notifyDataSetChanged, so subclasses only write getView.
 */
package com.jalrarix.bdecoration.ui.adapter;

import android.content.Context;

import com.jalrarix.core.adapter.BaseListAdapter;

import java.util.List;

/**
 * Base of the app's simple list adapters. The list given is kept, so changes made to it by its
 * owner show up after notifyDataSetChanged; setList also notifies.
 */
public abstract class ListAdapter<T> extends BaseListAdapter<T> {

	public ListAdapter(Context context) {
		super(context);
	}

	public ListAdapter(Context context, List<T> list) {
		super(context);
		setList(list);
	}

	@Override
	public void setList(List<T> list) {
		super.setList(list);
		notifyDataSetChanged();
	}
}
