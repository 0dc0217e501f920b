/*
 * Binds a list of AttentionMeInfo entries to grid cells, each showing an avatar image and a
 * nickname. getView inflates item_attention_me only when no recycled cell is given, keeps its two
 * child views in a Holder stored as the view tag, and on reuse only rebinds the data for the
 * position.
 */
package com.jalrarix.bdecoration.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.model.AttentionMeInfo;
import com.jalrarix.bdecoration.ui.util.ImageLoaderUtil;

import java.util.List;

public class AttentionMeGridAdapter extends ListAdapter<AttentionMeInfo> {
	private Context context;
	/**
	 * Same list that is handed to the superclass constructor; getView indexes this reference by
	 * position.
	 */
	private List<AttentionMeInfo> list;

	public AttentionMeGridAdapter(Context context,
			List<AttentionMeInfo> list) {
		super(context, list);
		this.list = list;
		this.context = context;
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A null convertView means no cell can be reused, so the layout is inflated and its
		// children looked up once; afterwards the Holder from the tag skips the findViewById
		// calls.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_attention_me, null);
			holder.image = (ImageView) convertView.findViewById(R.id.img_attention_me_img);
			holder.textName = (TextView) convertView.findViewById(R.id.text_attention_me_name);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// 头像
		ImageLoaderUtil.getInstance().displayImage(list.get(position).getCu_avatar(), holder.image);
		holder.textName.setText(list.get(position).getCu_nickname());
		
		return convertView;
	}
	
	class Holder {
		ImageView image;
		TextView textName;
	}
}
