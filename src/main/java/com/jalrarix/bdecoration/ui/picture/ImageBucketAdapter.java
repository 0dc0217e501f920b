/*
 * Folder grid adapter. Each cell shows the folder's first picture through BitmapCache, its name
 * and count, and a mark when any of its pictures is selected.
 */
package com.jalrarix.bdecoration.ui.picture;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.ui.adapter.ListAdapter;

/**
 * Folder grid: the first picture, the folder name, the picture count, and a mark when the folder
 * holds a chosen picture.
 */
public class ImageBucketAdapter extends ListAdapter<ImageBucket> {

	public ImageBucketAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_image_bucket, null);
		}
		// Reads the list field of BaseListAdapter that setList filled.
		ImageBucket bucket = list.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		if (bucket.getCount() > 0) {
			ImageItem first = bucket.getImageList().get(0);
			// Because AlbumHelper orders pictures newest first, the cover is the folder's newest
			// picture, thumbnail first.
			BitmapCache.getInstance().displayBmp(image, first.getThumbnailPath(), first.getImagePath());
		} else {
			// An empty folder shows the default image.
			image.setImageResource(R.drawable.img_default);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(bucket.getBucketName());
		((TextView) convertView.findViewById(R.id.count)).setText(String.valueOf(bucket.getCount()));
		boolean chosen = false;
		// The loop does not stop early; one selected picture is enough to show the mark.
		for (ImageItem item : bucket.getImageList()) {
			chosen |= item.isSelected();
		}
		convertView.findViewById(R.id.isselected).setVisibility(chosen ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
