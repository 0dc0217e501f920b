/*
 * Shows the pictures of one style in PicEditLstActivity. An entry with an empty img_ip is the
 * upload slot: it shows the upload icon and opens ChoosePicDialog. Any other entry loads img_ip
 * plus img_s and opens BigPictureActivity for a result that returns to PicEditLstActivity.
 */
package com.jalrarix.bdecoration.ui.housecase;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.model.BaseStyle;
import com.jalrarix.bdecoration.model.DecorationImage;
import com.jalrarix.bdecoration.ui.dialog.ChoosePicDialog;
import com.jalrarix.bdecoration.ui.picture.AlbumInitHelper;
import com.jalrarix.bdecoration.ui.util.ImageLoaderUtil;
import com.jalrarix.bdecoration.ui.util.ToastUtils;

import java.util.List;

public class DownPicLstAdapter extends BaseAdapter {

	private List<DecorationImage> list;
	private PicEditLstActivity context;
	/**
	 * Cleared when the big-picture screen is opened, so more taps are ignored until it is set back
	 * to true.
	 */
	public boolean isClick = true;
	private BaseStyle mBaseStyle;

	public DownPicLstAdapter(PicEditLstActivity context,
			List<DecorationImage> lstData ,BaseStyle baseStyle) {
		this.context = context;
		this.list = lstData;
		this.mBaseStyle = baseStyle;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HoldView holdView;
	
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pic_edit,
					null);
			holdView = new HoldView();
			holdView.picImg = (ImageView) convertView.findViewById(R.id.house_image01);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		if(TextUtils.isEmpty(list.get(position).getImg_ip())){
			// 设置上传图片
			ImageLoaderUtil.getInstance().displayImage("", holdView.picImg, R.drawable.upload);
			// Views are recycled, so the background has to be reset for each slot type:
			// transparent for the upload slot, black for a picture.
			holdView.picImg.setBackgroundColor(Color.TRANSPARENT);
			holdView.picImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The limit counts the list including the upload entry. With isFrom not 0 and
					// 4 entries, 11 - 4 = 7 more pictures can be picked; with 11 entries the toast
					// shows.
					if (list != null && list.size() <= 10) {
						AlbumInitHelper.initNew();
						ChoosePicDialog dialog = new ChoosePicDialog(context);
						if(PicEditLstActivity.isFrom == 0){
							dialog.setPictureSize(1);
						}else{
							dialog.setPictureSize(11 - list.size());
						}
						dialog.show();
					} else {
						ToastUtils.shortToast(context, "该目录下最多上传10张照片");
					}
					
				}
			});
		}else{
			DecorationImage data = list.get(position);
			Log.i("", "adapter httpURL "+data.getImg_ip()+data.getImg_s());
			
			holdView.picImg.setBackgroundColor(Color.BLACK);
			ImageLoaderUtil.getInstance().displayImage(
					data.getImg_ip() + data.getImg_s(), holdView.picImg,R.drawable.img_default);
			holdView.picImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isClick){
						isClick = false;
						Intent intent = new Intent(context,BigPictureActivity.class);
						intent.putExtra("baseStyle", mBaseStyle);
						int pos = 0;
						//第一张上传时
						if(TextUtils.isEmpty(list.get(0).getImg_ip())){
							pos = position - 1;
						}else{
							pos = position;
						}
						intent.putExtra("position", pos);
						// Started from PicEditLstActivity with its REQUEST_CODE, so its
						// onActivityResult receives the result.
						context.startActivityForResult(intent, PicEditLstActivity.REQUEST_CODE);
					}
				}
			});
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class HoldView {
		ImageView    picImg;
	}
}
