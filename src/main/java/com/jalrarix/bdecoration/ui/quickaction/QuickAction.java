/*
 * Builds a popup from the horizontal or vertical layout and adds one row per ActionItem to its
 * tracks container. show places the popup against an anchor. Items must be added before show,
 * because show measures the root to size and place the popup. Each row keeps the position it was
 * added at and reports it with the action id, then closes the popup. The window is focusable and
 * outside-touchable with a transparent background, so a touch outside also closes it.
 */
package com.jalrarix.bdecoration.ui.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;

/**
 * A small popup menu pointing at an anchor view, below it when there is room and above it
 * otherwise. A tap on an item reports it and closes the popup.
 */
public class QuickAction {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Context context;
	private final int orientation;
	private final View root;
	private final ViewGroup tracks;
	private final PopupWindow window;
	private OnActionItemClickListener listener;
	/**
	 * Next position to hand out; it starts at 0 and follows the order of addActionItem calls.
	 */
	private int count;

	public QuickAction(Context context, int orientation) {
		this.context = context;
		this.orientation = orientation;
		root = LayoutInflater.from(context).inflate(
				orientation == VERTICAL ? R.layout.popup_vertical : R.layout.popup_horizontal, null);
		tracks = (ViewGroup) root.findViewById(R.id.tracks);
		window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener l) {
		listener = l;
	}

	public void addActionItem(final ActionItem item) {
		View view = LayoutInflater.from(context).inflate(orientation == VERTICAL
				? R.layout.action_item_vertical : R.layout.action_item_horizontal, tracks, false);
		view.findViewById(R.id.iv_icon).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.tv_title)).setText(item.getTitle());
		final int pos = count++;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onItemClick(QuickAction.this, pos, item.getActionId());
				window.dismiss();
			}
		});
		tracks.addView(view);
	}

	public void show(View anchor) {
		int[] loc = new int[2];
		anchor.getLocationOnScreen(loc);
		Rect rect = new Rect(loc[0], loc[1], loc[0] + anchor.getWidth(), loc[1] + anchor.getHeight());
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		root.measure(unspecified, unspecified);
		int width = root.getMeasuredWidth();
		int height = root.getMeasuredHeight();
		int screenW = context.getResources().getDisplayMetrics().widthPixels;
		int screenH = context.getResources().getDisplayMetrics().heightPixels;
		// Goes above only when the room below is too small and the room above is larger. For
		// example, with a screen height of 1920, an anchor spanning 1700 to 1800 and a popup 300
		// high, there are 120 below, which is less than 300, and 1700 above, so the popup goes
		// above.
		boolean above = screenH - rect.bottom < height && rect.top > screenH - rect.bottom;
		// Centres the popup on the anchor, then clamps it to the screen: width 400 on a 1080
		// screen with anchor centre 1000 gives 800, clamped to 680.
		int x = Math.max(0, Math.min(screenW - width, rect.centerX() - width / 2));
		int y = above ? rect.top - height : rect.bottom;
		View arrow = root.findViewById(above ? R.id.arrow_down : R.id.arrow_up);
		root.findViewById(above ? R.id.arrow_up : R.id.arrow_down).setVisibility(View.GONE);
		arrow.setVisibility(View.VISIBLE);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
		// Puts the arrow's centre under the anchor's centre; with x 680 and centre 1000 the margin
		// is 320 minus half the arrow width.
		lp.leftMargin = rect.centerX() - x - arrow.getMeasuredWidth() / 2;
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}
}
