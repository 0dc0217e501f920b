/*
 * Grid adapter that draws BaseStyle entries by name and marks one entry as selected. The selection
 * is the baseStyle field and is matched by id, not by object identity, so a style object taken
 * from the case still highlights the equal entry loaded from the server. Callers must call
 * notifyDataSetChanged after setBaseStyle for the highlight to move.
 */
package com.jalrarix.bdecoration.ui.housecase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.model.BaseStyle;
import com.jalrarix.core.adapter.BaseListAdapter;

public class BaseLstAdapter extends BaseListAdapter<BaseStyle> {

	/**
	 * Starts as a new empty BaseStyle rather than null, so getView can read its id before anything
	 * has been selected.
	 */
	private BaseStyle baseStyle = new BaseStyle();

	public BaseStyle getBaseStyle() {
		return baseStyle;
	}

	public void setBaseStyle(BaseStyle baseStyle) {
		this.baseStyle = baseStyle;
	}

	public BaseLstAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change when the list is cleared and refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView holdView;
		// View-holder pattern: a new row is inflated only when no recycled view is given, and its
		// TextView is cached in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_title_selected, null);
			holdView = new HoldView();
			holdView.titleTv = (TextView) convertView
					.findViewById(R.id.house_tv);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}

		BaseStyle item = getItem(position);
		// item.getId() is called directly, so every entry in the list must have a non-null id.
		if (item.getId().equals(baseStyle.getId())) {
			holdView.titleTv
					.setBackgroundResource(R.drawable.space_style_selected);
			holdView.titleTv
					.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			holdView.titleTv
					.setBackgroundResource(R.drawable.space_style_unselected);
			holdView.titleTv
					.setTextColor(context.getResources().getColor(R.color.item_green));
		}
		holdView.titleTv.setText(item.getName());
		return convertView;
	}

	class HoldView {
		TextView titleTv;
	}

}
