/*
 * Adds to AdapterViewFlipper so that each setDisplayedChild also reports the shown view and index
 * to an optional listener and an optional indicator.
 */
package com.jalrarix.bdecoration.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterViewFlipper;

/**
 * Shows one adapter view at a time and tells its listener and its FlowIndicator which one is
 * shown.
 */
public class ViewFlow extends AdapterViewFlipper {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private ViewSwitchListener switchListener;
	private FlowIndicator indicator;

	public ViewFlow(Context context) {
		super(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnViewSwitchListener(ViewSwitchListener l) {
		switchListener = l;
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		indicator = flowIndicator;
		// The indicator must not be null, since it is given a reference to this view at once.
		indicator.setViewFlow(this);
	}

	@Override
	public void setDisplayedChild(int whichChild) {
		super.setDisplayedChild(whichChild);
		// The index is read back rather than taken from whichChild, so listeners get the child
		// super actually shows.
		int position = getDisplayedChild();
		if (switchListener != null)
			switchListener.onSwitched(getCurrentView(), position);
		if (indicator != null)
			indicator.onSwitched(getCurrentView(), position);
	}
}
