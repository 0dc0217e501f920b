/*
 * Binds each ImageItem of the inherited list to a grid cell: the thumbnail through BitmapCache,
 * plus a mark drawable and a cover view that both follow the item's selected flag. The chosen list
 * is passed in by the caller and shared, so selections made here are seen by whoever holds it. The
 * adapter only adds and removes items there, and it keeps each item's flag equal to its
 * membership. After every change it redraws all cells and calls the callback, so a counter or
 * button elsewhere can refresh.
 */
package com.jalrarix.bdecoration.ui.picture;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.ui.adapter.ListAdapter;
import com.jalrarix.bdecoration.ui.util.ToastUtils;

import java.util.List;

/**
 * Grid of one folder's pictures. Tapping the mark selects or deselects a picture in the shared
 * chosen list (up to maxSize); tapping the picture is passed on to the context's item listener.
 */
public class ImageGridAdapter extends ListAdapter<ImageItem> {
	private List<ImageItem> choosedPicList;
	private ImgChooseCallback callback;
	/**
	 * Cap on the shared list's size, 3 unless setMaxSize changes it. It is checked against the
	 * whole list, so items added to it elsewhere count too.
	 */
	private int maxSize = 3;
	/**
	 * 0 or less keeps the inflated layout's own height.
	 */
	private int itemHeight;

	public interface ImgChooseCallback {
		void selectedChangedListener();
	}

	public ImageGridAdapter(Context context, List<ImageItem> choosedPicList) {
		super(context);
		this.choosedPicList = choosedPicList;
	}

	public void setChooseCallback(ImgChooseCallback callback) {
		this.callback = callback;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_image_grid, null);
		}
		// Layout params are set on every bind, so a recycled cell also takes the current height.
		if (itemHeight > 0) {
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					itemHeight));
		}
		final ImageItem item = list.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		ImageView isselected = (ImageView) convertView.findViewById(R.id.isselected);
		BitmapCache.getInstance().displayBmp(image, item.getThumbnailPath(), item.getImagePath());
		isselected.setImageResource(item.isSelected() ? R.drawable.choose_pic_btn_selected
				: R.drawable.choose_pic_btn_normal);
		convertView.findViewById(R.id.v_cover).setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
		isselected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.isSelected()) {
					item.setSelected(false);
					choosedPicList.remove(item);
				} else if (choosedPicList.size() >= maxSize) {
					ToastUtils.shortToast(context, "最多只能选择" + maxSize + "张图片");
					return;
				} else {
					item.setSelected(true);
					choosedPicList.add(item);
				}
				notifyDataSetChanged();
				if (callback != null) {
					callback.selectedChangedListener();
				}
			}
		});
		final View cell = convertView;
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap goes on only when the context implements the listener, and is otherwise
				// ignored; parent is passed on as the AdapterView.
				if (context instanceof AdapterView.OnItemClickListener) {
					((AdapterView.OnItemClickListener) context).onItemClick((AdapterView<?>) parent, cell,
							position, getItemId(position));
				}
			}
		});
		return convertView;
	}
}
