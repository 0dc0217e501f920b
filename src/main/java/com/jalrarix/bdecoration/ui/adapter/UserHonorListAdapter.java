/*
 * Binds UserHonor entries to list rows showing an honor image and its name. Rows are reused
 * through a Holder kept in the view tag. The list comes from BaseListAdapter, and images load
 * through the shared ImageLoaderUtil instance.
 */
package com.jalrarix.bdecoration.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.model.UserHonor;
import com.jalrarix.bdecoration.ui.util.ImageLoaderUtil;
import com.jalrarix.core.adapter.BaseListAdapter;

public class UserHonorListAdapter extends BaseListAdapter<UserHonor> {
	private Context context;

	public UserHonorListAdapter(Context context) {
		super(context);
		// Kept locally for LayoutInflater in getView; the superclass receives it too.
		this.context = context;

	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		Holder holder;
		if (view == null) {
			holder = new Holder();
			// With a null parent, the layout params declared on the row's root are not applied by
			// a parent.
			view = LayoutInflater.from(context).inflate(
					R.layout.item_user_honor_list, null);
			holder.h_img = (ImageView) view
					.findViewById(R.id.img_userhonor_list_img);
			holder.title = (TextView) view
					.findViewById(R.id.text_userhonor_list_title);

			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		// Image and title are set on every bind, so a recycled row shows the entry for its current
		// position.
		ImageLoaderUtil.getInstance().displayImage(
				list.get(position).getH_img(), holder.h_img);

		holder.title.setText(list.get(position).getH_name());

		return view;
	}

	class Holder {
		ImageView h_img;
		TextView title;
	}

}
