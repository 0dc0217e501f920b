/*
 * Binds each cell of the upload-photo grid to an ImageItem and loads its path through the shared
 * ImageLoaderUtil, with the add icon as placeholder. Cells are reused through convertView, so
 * every call rebinds the image.
 */
package com.jalrarix.bdecoration.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.ui.picture.ImageItem;
import com.jalrarix.bdecoration.ui.util.ImageLoaderUtil;
import com.jalrarix.core.adapter.BaseListAdapter;

/**
 * Cells of the picture grid in EditUploadPhoto: a chosen picture, or the "add" cell for a null
 * item.
 */
public class EditUploadPhotoGridAdapter extends BaseListAdapter<ImageItem> {

	public EditUploadPhotoGridAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cell is inflated against the parent to get its layout params but not attached to it;
		// a recycled cell skips inflation.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_edit_upload_photo,
					parent, false);
		ImageView photo = (ImageView) convertView.findViewById(R.id.edit_upload_photo_item_grid_photo);
		ImageItem item = getItem(position);
		// An empty uri shows the "add" drawable and drops any load still pending for the cell.
		ImageLoaderUtil.getInstance().displayImage(item == null ? "" : item.getImagePath(), photo,
				R.drawable.icon_upload_photo_add);
		return convertView;
	}
}
