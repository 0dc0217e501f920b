/*
 * Mirrors an adapter as plain rows of a vertical LinearLayout. setAdapter swaps the observer, and
 * every change or invalidation clears the rows and adds them all again, each built with a null
 * convertView.
 */
package com.jalrarix.bdecoration.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A vertical list that does not scroll on its own (for use inside a ScrollView): it holds one row
 * per adapter item and rebuilds them when the adapter's data changes.
 */
public class LinearLayoutListView extends LinearLayout {
	private ListAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public LinearLayoutListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public LinearLayoutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(ListAdapter adapter) {
		// Unregistering first stops a replaced adapter from refilling this view.
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		fill();
	}

	private void fill() {
		removeAllViews();
		if (adapter != null)
			for (int i = 0; i < adapter.getCount(); i++)
				addView(adapter.getView(i, null, this));
	}
}
