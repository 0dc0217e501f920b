/*
 * A CheckBox whose clicks can be handed to a ConditionListener instead of toggling. After
 * setChecked(checked, true), with a listener set, performClick calls beforeCheckedListener when
 * the box is unchecked and beforeNotCheckListener when it is checked, and it leaves the state
 * alone. The one-argument setChecked returns the box to normal toggling.
 */
package com.jalrarix.bdecoration.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 针对同意相关协议修改check的view
 * 
 */
public class ConditionCheckBox extends CheckBox {

	ConditionListener conditionListener;
	/**
	 * Only when this is true and a listener is set are clicks routed to the listener.
	 */
	private boolean isHandSet = false;

	public interface ConditionListener {
		public void beforeCheckedListener();

		public void beforeNotCheckListener();
	}

	public ConditionCheckBox(Context context) {
		super(context);
	}

	public ConditionCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ConditionCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setConditionListener(ConditionListener conditionListener) {
		this.conditionListener = conditionListener;
	}

	@Deprecated
	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// This is reset after super.setChecked, so any plain state change switches clicks back to
		// toggling.
		isHandSet = false;
	}

	/**
	 * set checkbox
	 * 
	 * @param checked
	 *            : checked value which will be set
	 * @param isHandset
	 *            : whether clicks are passed to the listener instead of toggling
	 */
	public void setChecked(boolean checked, boolean isHandset) {
		super.setChecked(checked);
		isHandSet = isHandset;
	}

	@Override
	public boolean performClick() {
		boolean handled;
		if (conditionListener == null || !isHandSet) {

			handled = super.performClick();

		} else {

			if (!isChecked()) {
				conditionListener.beforeCheckedListener();
			} else if (isChecked()) {
				conditionListener.beforeNotCheckListener();
			}
			// The click counts as handled without super.performClick, so the box does not toggle
			// and no OnClickListener fires.
			handled = true;

		}

		return handled;

	}


}
