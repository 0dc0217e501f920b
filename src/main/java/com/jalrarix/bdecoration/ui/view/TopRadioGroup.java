/*
 * setContent replaces the tabs with one equal-width child per title and stores the checked colour
 * and line. mark restyles every tab, and a tap goes through setItemChecked, which marks first and
 * then tells the listener.
 */
package com.jalrarix.bdecoration.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;

/**
 * A row of tabs (top_group_item). The checked tab shows the given text colour and bottom line.
 */
public class TopRadioGroup extends LinearLayout {

	public interface ClickListener {
		void onItemChecked(int position);
	}

	private ClickListener listener;
	private int checkedColor;
	private int lineRes;

	public TopRadioGroup(Context context) {
		super(context);
	}

	public TopRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Builds one tab per title and marks defaultIndex without calling the listener.
	 */
	public void setContent(String[] titles, int textColorRes, int bottomLineRes,
			ClickListener listener, int defaultIndex) {
		this.listener = listener;
		this.checkedColor = getResources().getColor(textColorRes);
		this.lineRes = bottomLineRes;
		removeAllViews();
		setOrientation(HORIZONTAL);
		for (int i = 0; i < titles.length; i++) {
			View item = LayoutInflater.from(getContext()).inflate(R.layout.top_group_item, this, false);
			TextView text = (TextView) item.findViewById(R.id.top_group_item_txt);
			text.setText(titles[i]);
			// The original colours are kept in the tag so an unchecked tab can get them back after
			// being coloured.
			text.setTag(text.getTextColors());
			final int position = i;
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setItemChecked(position);
				}
			});
			// Width 0 with weight 1 splits the row evenly among the tabs.
			addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// An index outside the titles leaves every tab unchecked.
		mark(defaultIndex);
	}

	public void setItemChecked(int position) {
		mark(position);
		// The listener is told even when the tab was already checked.
		if (listener != null)
			listener.onItemChecked(position);
	}

	private void mark(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			View item = getChildAt(i);
			TextView text = (TextView) item.findViewById(R.id.top_group_item_txt);
			if (i == position) {
				text.setTextColor(checkedColor);
				item.setBackgroundResource(lineRes);
			} else {
				text.setTextColor((ColorStateList) text.getTag());
				// Resource 0 clears the background, removing the line.
				item.setBackgroundResource(0);
			}
		}
	}
}
