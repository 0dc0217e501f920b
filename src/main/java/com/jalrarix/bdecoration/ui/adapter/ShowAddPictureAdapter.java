/*
 * Displays ImageItem thumbnails, either from local paths through BitmapCache or from the network
 * through ImageLoaderUtil, depending on showFromNet. In network mode one LoadingDialog is shared
 * by all rows. One listener shows it when a load starts and dismisses it when a load completes,
 * fails or is cancelled. The list and context used in getView are inherited from ListAdapter.
 */
package com.jalrarix.bdecoration.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.ui.picture.BitmapCache;
import com.jalrarix.bdecoration.ui.picture.ImageItem;
import com.jalrarix.bdecoration.ui.util.ImageLoaderUtil;
import com.jalrarix.core.view.LoadingDialog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class ShowAddPictureAdapter extends ListAdapter<ImageItem> {
	//true表示从网络加载数据
	private boolean showFromNet;
	/**
	 * Shared by every row and used directly by the listener callbacks, so it must be assigned
	 * before a network load starts.
	 */
	private LoadingDialog loadingDialog;

	/**
	 * With this constructor showFromNet stays false, so images come from local paths.
	 */
	public ShowAddPictureAdapter(Context context) {
		super(context);
	}

	public ShowAddPictureAdapter(Context context, boolean showFromNet) {
		super(context);
		this.showFromNet = showFromNet;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		if(view == null){
			view = LinearLayout.inflate(context, R.layout.item_show_add_pic, null);
			holder = new ViewHolder();
			holder.iv_photo = (ImageView) view.findViewById(R.id.iv_photo);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// 得到bitmap出来显示
		if(!showFromNet){
			// Local mode passes both the thumbnail path and the full image path of the item to
			// BitmapCache.displayBmp.
			BitmapCache.getInstance().displayBmp(holder.iv_photo, list.get(position).getThumbnailPath(), list.get(position).getImagePath());
		} else {
			// Assigned before the load is started so that onLoadingStarted finds a dialog to show.
			loadingDialog = getLoadingDialog(context);
			ImageLoaderUtil.getInstance().displayImage(list.get(position).getThumbpath(), holder.iv_photo, listener);
		}
		return view;
	}
	
	/**
	 * Builds the dialog at most once and makes it cancelable; later calls return the same instance
	 * whatever context they pass.
	 */
	public LoadingDialog getLoadingDialog(Context context) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(context, R.style.dialog);
			loadingDialog.setCancelable(true);
		}
		return loadingDialog;
	}

	/**
	 * All rows share this listener and the single dialog, so a show or dismiss caused by any row's
	 * load acts on that same dialog.
	 */
	private ImageLoadingListener listener = new ImageLoadingListener() {
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			loadingDialog.show();
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			loadingDialog.dismiss();
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			loadingDialog.dismiss();
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			loadingDialog.dismiss();
		}
	};
	
	static class ViewHolder {
		ImageView iv_photo;
	}
}
