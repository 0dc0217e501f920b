/*
 * ExpandableListView that paints a floating group header over its rows. The view is its own scroll
 * and group-click listener. Every layout and every scroll recomputes the header's place through
 * configureHeader, and dispatchDraw paints it above the rows. An adapter that implements
 * IphoneTreeHeaderAdapter decides, from the first visible row, whether the header shows and fills
 * it in. onTouchEvent takes touches on the visible header, so the rows below never get them.
 */
package com.jalrarix.bdecoration.ui.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that pins the header of the group being scrolled at its top. The last
 * child of a group pushes the header up; tapping the header collapses or expands its group.
 */
public class IphoneTreeView extends ExpandableListView implements AbsListView.OnScrollListener,
		ExpandableListView.OnGroupClickListener {

	/**
	 * An adapter without this interface leaves headerAdapter null, and the header then never
	 * shows.
	 */
	public interface IphoneTreeHeaderAdapter {
		int PINNED_HEADER_GONE = 0;
		int PINNED_HEADER_VISIBLE = 1;
		int PINNED_HEADER_PUSHED_UP = 2;

		/** 0 hides the header, 1 shows it, 2 when the header is being pushed up. */
		int getTreeHeaderState(int groupPosition, int childPosition);

		/**
		 * alpha runs from 0 to 255 and drops as the header is pushed further up.
		 */
		void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

		/**
		 * status is 0 when the group is being collapsed and 1 when it is being expanded.
		 */
		void onHeadViewClick(int groupPosition, int status);

		int getHeadViewClickStatus(int groupPosition);

		int getChildCount(int groupPosition);
	}

	private IphoneTreeHeaderAdapter headerAdapter;
	private View headerView;
	private boolean headerVisible;
	/**
	 * Starts true because a new list is at its top before any scroll is reported.
	 */
	private boolean top = true;
	/**
	 * Records whether the current gesture began on the header; MOVE and UP belong to the header
	 * only in that case.
	 */
	private boolean downOnHeader;

	public IphoneTreeView(Context context) {
		super(context);
		init();
	}

	public IphoneTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public IphoneTreeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnScrollListener(this);
		setOnGroupClickListener(this);
	}

	/**
	 * The header must have layout params, because measureChild reads them, so default ones are
	 * set: full width, height of its content.
	 */
	public void setHeaderView(View view) {
		headerView = view;
		if (view.getLayoutParams() == null)
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		setFadingEdgeLength(0);
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		headerAdapter = adapter instanceof IphoneTreeHeaderAdapter ? (IphoneTreeHeaderAdapter) adapter : null;
	}

	/** Whether the list is scrolled to its very top. */
	public boolean isTop() {
		return top;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The header is not a child of the list, so it is measured here; configureHeader needs its
		// measured height.
		if (headerView != null)
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		configureHeader();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The header is drawn after the rows so it lies on top of them, where configureHeader
		// placed it.
		if (headerVisible)
			drawChild(canvas, headerView, getDrawingTime());
	}

	private void configureHeader() {
		if (headerView == null || headerAdapter == null || getCount() == 0) {
			headerVisible = false;
			return;
		}
		// The first visible flat position is unpacked into group and child; child is -1 when that
		// row is the group row itself.
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int group = getPackedPositionGroup(packed);
		int child = getPackedPositionChild(packed);
		// A negative group means the first visible row belongs to no group, so no header is shown.
		if (group < 0) {
			headerVisible = false;
			return;
		}
		int height = headerView.getMeasuredHeight();
		int y = 0;
		int alpha = 255;
		// PINNED_HEADER_VISIBLE has no case of its own and keeps y 0 and alpha 255.
		switch (headerAdapter.getTreeHeaderState(group, child)) {
		case IphoneTreeHeaderAdapter.PINNED_HEADER_GONE:
			headerVisible = false;
			return;
		case IphoneTreeHeaderAdapter.PINNED_HEADER_PUSHED_UP:
			View first = getChildAt(0);
			// Worked example: header height 60, first row bottom 20. Then y = 20 - 60 = -40, and
			// alpha = 255 * 20 / 60 = 85. When the bottom is at least 60 the header is not moved.
			if (first != null && first.getBottom() < height) {
				y = first.getBottom() - height;
				alpha = 255 * (height + y) / height;
			}
			break;
		}
		headerAdapter.configureTreeHeader(headerView, group, child, alpha);
		headerView.layout(0, y, headerView.getMeasuredWidth(), y + height);
		headerVisible = true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The list is at its top only when row 0 is first and its top is not above the padding; an
		// empty list counts as top.
		top = firstVisibleItem == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
		configureHeader();
		// invalidate makes dispatchDraw repaint the header at its new offset.
		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// The adapter hears the new state first. Returning false lets ExpandableListView do the
		// actual expand or collapse.
		if (headerAdapter != null)
			headerAdapter.onHeadViewClick(groupPosition, isGroupExpanded(groupPosition) ? 0 : 1);
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (headerVisible) {
			// The hit test uses only the header's bottom and width, because its top can be
			// negative while it is pushed up.
			boolean onHeader = ev.getY() <= headerView.getBottom() && ev.getX() <= headerView.getWidth();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downOnHeader = onHeader;
				// The down is consumed so the row beneath the header is not pressed.
				if (onHeader)
					return true;
				break;
			case MotionEvent.ACTION_UP:
				if (downOnHeader && onHeader) {
					downOnHeader = false;
					toggleHeaderGroup();
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (downOnHeader)
					return true;
				break;
			}
			// Every action except a move ends the header gesture.
			if (ev.getAction() != MotionEvent.ACTION_MOVE)
				downOnHeader = false;
		}
		return super.onTouchEvent(ev);
	}

	private void toggleHeaderGroup() {
		// The header belongs to the group of the first visible row, not to the row under the
		// finger.
		int group = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
		if (group < 0)
			return;
		if (isGroupExpanded(group)) {
			collapseGroup(group);
			headerAdapter.onHeadViewClick(group, 0);
		} else {
			expandGroup(group);
			headerAdapter.onHeadViewClick(group, 1);
		}
		// setSelectedGroup scrolls so the toggled group starts at the top of the list.
		setSelectedGroup(group);
	}
}
