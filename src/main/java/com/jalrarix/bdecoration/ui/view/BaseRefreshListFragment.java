/*
 * Links a settable adapter to the inner ListView of the pull-to-refresh view once the subclass's
 * view exists, and forwards taps to an overridable hook. The adapter outlives the view, so it
 * survives view recreation.
 */
package com.jalrarix.bdecoration.ui.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

/**
 * A list fragment over the PullToRefreshListView (id pull_listview) of the subclass's view: it
 * holds the adapter, which may be set before the view exists, and reports item taps to
 * onListItemClick.
 */
public class BaseRefreshListFragment<T> extends Fragment {
	private BaseListAdapter<T> adapter;
	private ListView listView;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = ((PullToRefreshListView) view.findViewById(R.id.pull_listview)).getActureListView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				onListItemClick(listView, v, position, id);
			}
		});
		// An adapter set before the view existed is attached here; later ones are attached by
		// setListAdapter directly.
		if (adapter != null)
			listView.setAdapter(adapter);
	}

	@Override
	public void onDestroyView() {
		// Clearing the reference lets setListAdapter only store the adapter while no view exists;
		// the next onViewCreated attaches it again.
		listView = null;
		super.onDestroyView();
	}

	public void setListAdapter(BaseListAdapter<T> adapter) {
		this.adapter = adapter;
		if (listView != null)
			listView.setAdapter(adapter);
	}

	public BaseListAdapter<T> getListAdapter() {
		return adapter;
	}

	/**
	 * Empty unless overridden.
	 */
	public void onListItemClick(ListView l, View v, int position, long id) {
	}
}
