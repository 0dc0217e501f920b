/*
 * A grid of picked images that ends in an "add" cell, marked by a null entry. The list holds the
 * images followed by that null cell, and updateGridByList rebuilds the adapter from it. Clicking
 * the null cell opens ChoosePicDialog, limited to max_image_number. Clicking an image calls
 * startEditPictureList on the host, so the context must be a BaseEditPictureActivity.
 */
package com.jalrarix.bdecoration.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.ui.adapter.EditUploadPhotoGridAdapter;
import com.jalrarix.bdecoration.ui.dialog.ChoosePicDialog;
import com.jalrarix.bdecoration.ui.picture.BaseEditPictureActivity;
import com.jalrarix.bdecoration.ui.picture.ImageItem;
import com.jalrarix.core.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class EditUploadPhoto extends LinearLayout implements AdapterView.OnItemClickListener {
	NoScrollGridView gridView;
	Context context;
	EditUploadPhotoGridAdapter adapter;
	/**
	 * This holds the images plus at most one trailing null cell. The adapter gets its own copy
	 * through addAll.
	 */
	private List<ImageItem> list;
	/**
	 * This cap decides whether the add cell appears and is passed to the dialog. Changing it takes
	 * effect on the next update or click.
	 */
	private int max_image_number = 4;

	public List<ImageItem> getList() {
		return list;
	}

	public int getMaxImageNumber() {
		return max_image_number;
	}

	public void setMaxImageNumber(int max_image_number) {
		this.max_image_number = max_image_number;
	}

	public EditUploadPhoto(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public EditUploadPhoto(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		list = new ArrayList<ImageItem>(max_image_number);
		// The grid starts with only the add cell.
		list.add(null);
		LayoutInflater.from(context).inflate(R.layout.edit_upload_photo_layout, this);
		gridView = (NoScrollGridView)findViewById(R.id.edit_upload_photo_grid);
		adapter=new EditUploadPhotoGridAdapter(context);
		adapter.addAll(list);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

	}

	/**
	 * This replaces the whole grid rather than appending. With the default cap of 4, a call with
	 * one item leaves [item, add cell].
	 */
	public void updateGrid(ImageItem item) {
		List<ImageItem> list = new ArrayList<ImageItem>(1);
		list.add(item);
		updateGridByList(list);
	}

	/**
	 * A null list leaves the grid unchanged. An add cell is appended while fewer than the maximum
	 * (4 by default) are given: 3 images give 4 cells, and 4 images give 4 cells with no add cell.
	 */
	public void updateGridByList(List<ImageItem> list) {
		if (list != null) {
			this.list.clear();
			this.list.addAll(list);
			if (list.size() < max_image_number) {
				this.list.add(null);
			}
			// The adapter is cleared first so it mirrors this.list exactly, with no stale cells.
			adapter.clear();
			adapter.addAll(this.list);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The soft keyboard is hidden before the dialog or the editor opens.
		if (imm.isActive()) {
			// The grid's own window token also serves when no view has focus.
			imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		List<ImageItem> list = adapter.getList();
		// The position indexes the adapter's own list. A null entry is the add cell.
		if (list.get(position) == null) {
		    // The cast requires the view to sit in an Activity context.
		    ChoosePicDialog dialog = new ChoosePicDialog((Activity) context);
		    dialog.setPictureSize(max_image_number);
		    dialog.show();
		} else {
			((BaseEditPictureActivity) context).startEditPictureList(position, true, true);
		}
	}

}
