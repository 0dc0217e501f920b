/*
 * Shows Category names as rows of a search popup list in one of two styles chosen at construction.
 * TYPE_GRADE rows get the grade background, and the row whose position equals grade is drawn with
 * the divider colour instead. TYPE_EXPAND rows all get the expand background. Because grade is
 * read only while a row is bound, a new setGrade value shows once rows are bound again.
 */
package com.jalrarix.bdecoration.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.model.Category;
import com.jalrarix.core.adapter.BaseListAdapter;

public class SearchPopupViewAdapter extends BaseListAdapter<Category> {
	public static final int TYPE_GRADE = 1;
	public static final int TYPE_EXPAND  = 2;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Expected to be TYPE_GRADE or TYPE_EXPAND; any other value leaves the row background as
	 * inflated or as left by the row's previous use.
	 */
	private int type;
	/**
	 * Position of the selected row in grade mode; it starts at 0, so the first row is highlighted
	 * until setGrade is called.
	 */
	private int grade;
	private int expand;
	
	public void setGrade (int grade){
		this.grade = grade;
	}
	
	public void setExpand (int expand){
		this.expand = expand;
	}
	
	public SearchPopupViewAdapter(Context context,int type) {
		super(context);
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.type = type;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing the parent with false applies the parent's layout params to the row without
			// attaching it here.
			convertView = inflater.inflate(R.layout.keysearch_item, parent, false);
			holder = new ViewHolder();
			holder.h_name = (TextView) convertView.findViewById(R.id.h_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Category item = getItem(position);
		holder.h_name.setText(item.getName());
		if(type==TYPE_GRADE){
			// The default background is set before the selection check on every bind, so a
			// recycled row that was highlighted before goes back to normal. Example: with grade 2,
			// the row at position 2 gets search_divider_line and the other rows get
			// bg_list_condition_grade.
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_list_condition_grade));
			if(grade==position){
				convertView.setBackgroundDrawable(context.getResources().getDrawable(R.color.search_divider_line));
			}
			
		}
		if(type==TYPE_EXPAND){
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_list_condition_expand));
		}
		
		
	
		return convertView;
		
	}
	private static class ViewHolder {
		TextView h_name;
	}

}
