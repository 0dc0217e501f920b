/*
 * Builds state-list backgrounds from two drawable resources.
 */
package com.jalrarix.bdecoration.ui.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class BackgroundSelectorUtil {

	/**
	 * A background showing pressedRes while pressed (or focused) and normalRes otherwise.
	 */
	public static Drawable getPressedSelector(Context context, int pressedRes, int normalRes) {
		Drawable pressed = context.getResources().getDrawable(pressedRes);
		StateListDrawable selector = new StateListDrawable();
		// Pressed and focused come first because a StateListDrawable uses the first matching state
		// set, and the empty set added last matches any state.
		selector.addState(new int[] { android.R.attr.state_pressed }, pressed);
		selector.addState(new int[] { android.R.attr.state_focused }, pressed);
		selector.addState(new int[] {}, context.getResources().getDrawable(normalRes));
		return selector;
	}
}
