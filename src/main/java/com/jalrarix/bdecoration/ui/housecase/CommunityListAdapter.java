/*
 * Binds Community search results to rows in the search list. An entry whose name is "⊙" is a
 * placeholder, and its row shows only the no-data text.
 */
package com.jalrarix.bdecoration.ui.housecase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.model.Community;
import com.jalrarix.core.adapter.BaseListAdapter;

public class CommunityListAdapter extends BaseListAdapter<Community>{

	public CommunityListAdapter(Context context) {
		super(context);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holdView;
		// Views are inflated once per row and cached in the ViewHolder tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_community_search, null);
			holdView = new ViewHolder();
			holdView.name = (TextView) convertView
					.findViewById(R.id.item_community_name);
			holdView.address = (TextView) convertView
					.findViewById(R.id.item_community_address);
			holdView.nodataTv = (TextView) convertView
					.findViewById(R.id.item_nodata);
			convertView.setTag(holdView);
		} else {
			holdView = (ViewHolder) convertView.getTag();
		}
		Community community = getItem(position);
		// CommunityLstActivity adds this placeholder when a search returns no communities.
		if ("⊙".equals(community.getC_name())) {
			holdView.name.setVisibility(View.GONE);
			holdView.address.setVisibility(View.GONE);
			holdView.nodataTv.setVisibility(View.VISIBLE);
		} else {
			// 复用的视图可能处于无数据状态
			holdView.name.setVisibility(View.VISIBLE);
			holdView.address.setVisibility(View.VISIBLE);
			holdView.nodataTv.setVisibility(View.GONE);
			holdView.name.setText(community.getC_name());
			// The address is rebuilt from province, city and district on every bind and written
			// back into the model, so any stored address is replaced. For example, "A", "B", "C"
			// gives "A B C".
			community.setC_address(community.getC_province() + " " + community.getC_city()
					+ " " + community.getC_district());
			holdView.address.setText(community.getC_address());
		}

		return convertView;
	}

	class ViewHolder {
		private TextView name, address;
		private TextView nodataTv;
	}

}
