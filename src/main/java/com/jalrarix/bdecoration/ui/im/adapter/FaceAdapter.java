/*
 * Grid of smiley drawable ids from the cached list, with one delete cell added at the end.
 * getCount and getItem both count that extra cell, so getView binds it like any face.
 */
package com.jalrarix.bdecoration.ui.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.core.adapter.BaseCacheListAdapter;

/**
 * Grid of smiley faces (drawable ids) followed by one delete cell.
 */
public class FaceAdapter extends BaseCacheListAdapter<Integer> {

	private LayoutInflater inflater;

	public FaceAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// One more than the list, for the delete cell.
		return super.getCount() + 1;
	}

	@Override
	public Integer getItem(int position) {
		// The last position is always the delete button: with 20 faces, position 20 gives btn_del
		// and positions 0 to 19 come from the list.
		return position == getCount() - 1 ? R.drawable.btn_del : super.getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_grid_im_face, null);
		}
		((ImageView) convertView.findViewById(R.id.iv_face)).setImageResource(getItem(position));
		return convertView;
	}
}
