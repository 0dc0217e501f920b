package com.jalrarix.core.view.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.jalrarix.core.R;

/**
 * Pull-to-refresh around a GridView; the PullGridView attributes (colNums, horizontalSpacing,
 * verticalSpacing, stretchMode) set up the grid. Its footer shows from the start, so a pull-up or a
 * tap on it loads more.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFooterViewVisible(VISIBLE);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView grid = new GridView(context);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullGridView);
		grid.setNumColumns(a.getInt(R.styleable.PullGridView_colNums, 1));
		grid.setHorizontalSpacing(a.getDimensionPixelSize(R.styleable.PullGridView_horizontalSpacing, 0));
		grid.setVerticalSpacing(a.getDimensionPixelSize(R.styleable.PullGridView_verticalSpacing, 0));
		grid.setStretchMode(a.getInt(R.styleable.PullGridView_stretchMode, GridView.STRETCH_COLUMN_WIDTH));
		a.recycle();
		return grid;
	}

	@Override
	protected boolean isReadyForPullDown() {
		return isFirstItemVisible(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullUp() {
		return isLastItemVisible(getRefreshableView());
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setEmptyView(View emptyView) {
		addEmptyView(emptyView);
		getRefreshableView().setEmptyView(emptyView);
	}
}
