/*
 * Wraps a pull-to-refresh list in a fragment that can be configured through setters before its
 * view exists. Setters store options in fields, and onCreateView applies them to the newly
 * inflated list: divider removal, an optional header, a transparent selector, the refresh listener
 * with a first header refresh, the empty view and the divider height. The empty view, divider
 * height and refresh listener setters also push their value straight to the list once
 * onActivityCreated has set isActivityCreated. The header, divider and first-refresh flags are
 * read only in onCreateView, so they work only when set before the view is created. Item clicks
 * are forwarded, together with the fragment itself, to an optional listener.
 */
package com.jalrarix.bdecoration.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.interfaces.OnListFragmentItemClickListener;
import com.jalrarix.bdecoration.ui.view.BaseRefreshListFragment;
import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

public class RefreshListFragment<T> extends BaseRefreshListFragment<T> {
    PullToRefreshListView lv_listview;
    boolean isHeadviewShow;
    boolean dontNeedDivider;
    OnListFragmentItemClickListener onItemClickListener;
    PullToRefreshBase.OnRefreshListener onRefreshListener;
    View emptyView;
    int dividerHeight;

    /**
     * Guards the setters that touch lv_listview. Before onActivityCreated the list may not exist
     * yet, so values are only stored and onCreateView applies them later.
     */
    boolean isActivityCreated = false;
    boolean dontNeedFirstRefresh;

    public RefreshListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_list, null, false);
        lv_listview = (PullToRefreshListView) view.findViewById(R.id.pull_listview);
        if (dontNeedDivider) {
            // A ColorDrawable with color 0 is fully transparent, which hides the divider line.
            lv_listview.getRefreshableView().setDivider(new ColorDrawable(0));
        }
        if (isHeadviewShow) {
            View view_head = inflater.inflate(R.layout.list_head_view, null);
            // The header is added with isSelectable false, so it does not react to taps.
            lv_listview.getActureListView().addHeaderView(view_head, null, false);
        }
        lv_listview.getRefreshableView().setSelector(new ColorDrawable(0));
        if (onRefreshListener != null) {
            lv_listview.setOnRefreshListener(onRefreshListener);
            // Unless suppressed, a header refresh starts as soon as the view is built, so loading
            // begins without any pull from the user.
            if (!dontNeedFirstRefresh) {
                onRefreshListener.onHeaderRefresh();
            }
        }
        if (emptyView != null) {
            lv_listview.setEmptyView(emptyView);
        }
        // Zero counts as unset here, so a divider height of 0 is never applied by this step.
        if (dividerHeight != 0) {
            lv_listview.getActureListView().setDividerHeight(dividerHeight);
        }
        return view;
    }

    public boolean isHeadviewShow() {
        return isHeadviewShow;
    }

    public void setHeadviewShow(boolean isHeadviewShow) {
        this.isHeadviewShow = isHeadviewShow;
    }

    public void setDontNeedFirstRefresh(boolean dontNeedFirstRefresh) {
        this.dontNeedFirstRefresh = dontNeedFirstRefresh;
    }

    public boolean isDontNeedFirstRefresh() {
        return dontNeedFirstRefresh;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClickListener(this, v, position, id);
        }
    }

    public void setAdapter(BaseListAdapter<T> adapter) {
        setListAdapter(adapter);
    }

    /**
     * Returns null instead of throwing when the adapter's list is null or the position falls
     * outside 0..size-1. For example, with 3 items, position 3 or -1 gives null.
     */
    public T getItemData(int position) {
        List<T> list = getListAdapter().getList();
        return (position >= 0 && list != null && (list != null && position < list.size())) ? list.get(position) : null;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        if (isActivityCreated) {
            lv_listview.setEmptyView(emptyView);
        }
    }

    /**
     * The value is passed to setDividerHeight, so it is a height in pixels.
     */
    public void setDiliverHeight(int height) {
        this.dividerHeight = height;
        if (isActivityCreated) {
            lv_listview.getActureListView().setDividerHeight(height);
        }
    }

    /**
     * Reads the empty view from the inner list view rather than from the stored field, so it needs
     * onCreateView to have run.
     */
    public View getEmptyView() {
        return getRefreshListview().getActureListView().getEmptyView();
    }

    public PullToRefreshListView getRefreshListview() {
        return lv_listview;
    }

    public void setOnItemClickListener(OnListFragmentItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public PullToRefreshBase.OnRefreshListener getOnRefreshListener() {
        return onRefreshListener;
    }

    public void setDontNeedDivider(boolean dontNeedDivider) {
        this.dontNeedDivider = dontNeedDivider;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isActivityCreated = true;
    }

    /**
     * Starts a header refresh from code. It does nothing when no listener is set.
     */
    public void onHeadRefresh() {
        if (onRefreshListener != null) {
            onRefreshListener.onHeaderRefresh();
        }
    }

    /**
     * Empties the adapter's data and notifies it, so the list redraws with no rows.
     */
    public void clearContent() {
        getListAdapter().clear();
        getListAdapter().notifyDataSetChanged();
    }

    public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
        if (isActivityCreated) {
            lv_listview.setOnRefreshListener(onRefreshListener);
        }
    }

}
