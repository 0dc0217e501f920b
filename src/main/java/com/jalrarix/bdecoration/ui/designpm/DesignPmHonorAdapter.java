/*
 * Binds UserHonor items to rows that hold an image and a name, reusing rows through a ViewHolder
 * kept in the view tag. Each bind passes the item's h_img value and the row's ImageView to
 * ImageLoaderUtil.
 */
package com.jalrarix.bdecoration.ui.designpm;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.model.UserHonor;
import com.jalrarix.bdecoration.ui.util.ImageLoaderUtil;
import com.jalrarix.core.adapter.BaseListAdapter;

public class DesignPmHonorAdapter extends BaseListAdapter<UserHonor> {

	public DesignPmHonorAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.designpm_honor_adapter, null);
			holder.img = (ImageView)convertView.findViewById(R.id.designpm_honor_img);
			holder.name = (TextView)convertView.findViewById(R.id.designpm_honor_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		UserHonor honor = getItem(position);
		// Visibility is set in both branches because a recycled row may still be hidden from an
		// earlier item that had no name.
		if(TextUtils.isEmpty(honor.getH_name())){
			holder.name.setVisibility(View.GONE);
		}else{
			holder.name.setVisibility(View.VISIBLE);
			holder.name.setText(honor.getH_name());
		}
		ImageLoaderUtil.getInstance().displayImage(honor.getH_img(), holder.img);
		return convertView;
	}
	
	class ViewHolder{
		private ImageView img;
		private TextView name;
	}

}
