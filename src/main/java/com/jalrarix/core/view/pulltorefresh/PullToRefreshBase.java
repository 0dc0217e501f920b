package com.jalrarix.core.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarix.core.R;

/**
 * A header, the refreshable view and a footer, stacked. Pulling down at the top shows the header
 * and, released far enough, refreshes (onHeaderRefresh). Pulling up at the bottom, or tapping the
 * footer, loads more (onFooterRefresh); the footer is hidden until setFooterViewVisible shows it.
 * onRefreshComplete returns to idle.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static interface OnRefreshListener {
		void onHeaderRefresh();

		void onFooterRefresh();
	}

	/** Modes (the int mode argument): pull down from the top, pull up from the bottom, or both. */
	private static final int MODE_PULL_DOWN = 0x1;
	private static final int MODE_PULL_UP = 0x2;
	private static final int MODE_BOTH = 0x3;

	private static final int IDLE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;
	private static final int REFRESHING = 3;

	private final int mode;
	private T refreshableView;
	private View header;
	private View headerImage;
	private View headerProgress;
	private TextView headerText;
	private View footer;
	private View footerProgress;
	private TextView footerText;
	private OnRefreshListener onRefreshListener;
	private int state = IDLE;
	private float startY;
	private int touchSlop;
	private int threshold;

	public PullToRefreshBase(Context context) {
		this(context, MODE_BOTH);
	}

	public PullToRefreshBase(Context context, int mode) {
		super(context);
		this.mode = mode;
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mode = MODE_BOTH;
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		headerImage = header.findViewById(R.id.pull_to_refresh_image);
		headerProgress = header.findViewById(R.id.pull_to_refresh_progress);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		header.setVisibility(GONE);
		addView(header);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		footer = inflater.inflate(R.layout.pull_to_item_footer, this, false);
		footerProgress = footer.findViewById(R.id.more_progress);
		footerText = (TextView) footer.findViewById(R.id.more);
		footer.setVisibility(GONE);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (state != REFRESHING) {
					startFooterRefresh();
				}
			}
		});
		addView(footer);
		reset();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the content is at its top, so that a pull down refreshes. */
	protected abstract boolean isReadyForPullDown();

	/** Whether the content is at its bottom, so that a pull up loads more. */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setFooterViewVisible(int visibility) {
		footer.setVisibility(visibility);
	}

	/** Shows the header refreshing, without calling the listener. */
	public void showRefreshView() {
		state = REFRESHING;
		header.setVisibility(VISIBLE);
		headerImage.setVisibility(GONE);
		headerProgress.setVisibility(VISIBLE);
		headerText.setText(R.string.pull_to_refresh_refreshing_label);
	}

	/** Hides the header after the pending layout, so that a selection made with the new rows keeps its place. */
	public void onRefreshComplete() {
		post(new Runnable() {
			@Override
			public void run() {
				reset();
			}
		});
	}

	private void reset() {
		state = IDLE;
		header.setVisibility(GONE);
		headerImage.setVisibility(VISIBLE);
		headerProgress.setVisibility(GONE);
		headerText.setText(R.string.pull_to_refresh_pull_label);
		footerProgress.setVisibility(GONE);
		footerText.setText(R.string.pull_to_load_more_label);
	}

	private void startFooterRefresh() {
		state = REFRESHING;
		footerProgress.setVisibility(VISIBLE);
		footerText.setText(R.string.pull_to_refresh_refreshing_label);
		if (onRefreshListener != null) {
			onRefreshListener.onFooterRefresh();
		}
	}

	private boolean canPullDown() {
		return (mode & MODE_PULL_DOWN) != 0 && isReadyForPullDown();
	}

	private boolean canPullUp() {
		return (mode & MODE_PULL_UP) != 0 && footer.getVisibility() == VISIBLE && isReadyForPullUp();
	}

	/** Starts a pull when the move went past the touch slop in a direction the content allows. */
	private boolean startPull(float dy) {
		if (state == IDLE && dy > touchSlop && canPullDown()) {
			state = PULL_DOWN;
			header.setVisibility(VISIBLE);
		} else if (state == IDLE && dy < -touchSlop && canPullUp()) {
			state = PULL_UP;
		}
		return state == PULL_DOWN || state == PULL_UP;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
			return false;
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE && startPull(ev.getY() - startY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - startY;
		boolean far = Math.abs(dy) / 2 >= threshold;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			return state == IDLE && (canPullDown() || canPullUp());
		case MotionEvent.ACTION_MOVE:
			if (startPull(dy)) {
				if (state == PULL_DOWN) {
					headerText.setText(far ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
				} else {
					footerText.setText(far ? R.string.pull_to_load_more_release_label : R.string.pull_to_load_more_label);
				}
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int pulled = state;
			if (pulled != PULL_DOWN && pulled != PULL_UP) {
				return false;
			}
			reset();
			if (far && ev.getAction() == MotionEvent.ACTION_UP) {
				if (pulled == PULL_DOWN) {
					showRefreshView();
					if (onRefreshListener != null) {
						onRefreshListener.onHeaderRefresh();
					}
				} else {
					startFooterRefresh();
				}
			}
			return true;
		default:
			return false;
		}
	}

	/** Adds an adapter view's empty view below it (once) so that it shows in its place. */
	protected void addEmptyView(View emptyView) {
		if (emptyView != null && emptyView.getParent() == null) {
			addView(emptyView, indexOfChild(refreshableView) + 1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		}
	}

	static boolean isFirstItemVisible(AbsListView v) {
		if (v.getCount() == 0 || v.getVisibility() != VISIBLE) {
			return true;
		}
		View first = v.getChildAt(0);
		return v.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= v.getPaddingTop());
	}

	static boolean isLastItemVisible(AbsListView v) {
		int count = v.getCount();
		if (count == 0 || v.getVisibility() != VISIBLE) {
			return true;
		}
		View last = v.getChildAt(v.getChildCount() - 1);
		return v.getLastVisiblePosition() == count - 1 && (last == null || last.getBottom() <= v.getHeight() - v.getPaddingBottom());
	}
}
