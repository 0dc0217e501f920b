/*
 * Shows the album folders held by AlbumInitHelper in a grid and opens AlbumActivity for the tapped
 * folder. initView copies the shared chosen-picture list on entry, and onBackPressed uses that
 * copy to undo any selections made meanwhile. When AlbumActivity returns RESULT_OK, its "data"
 * extra is passed straight back to this screen's caller and this screen finishes.
 */
package com.jalrarix.bdecoration.ui.picture;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.ui.view.Topbar;
import com.jalrarix.core.activity.BaseCommonActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑主界面
 * 
 */
public class PicFolderActivity extends BaseCommonActivity {
	/**
	 * Extra key carrying the tapped grid position to AlbumActivity; it is the same string as the
	 * POSITION keys of the other picture screens.
	 */
	public static final String EXTRA_FOLDER_POSTION = "postion";
	private List<ImageBucket> dataList;
	private GridView gridView;
	private ImageBucketAdapter adapter;// 自定义的适配器
	/**
	 * Separate list made in initView, so later changes to the shared chosen list do not change it;
	 * the ImageItem objects themselves are shared.
	 */
	private List<ImageItem> preChoosedPicList;
	private static final int IMGREQESCODE = 0;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_image_bucket);

	}

	@Override
	public void onBackPressed() {
		// Restores the entry state in two passes: clear the flag on everything chosen now, then
		// set it on the snapshot items. This order matters, because an item both chosen now and in
		// the snapshot must end up selected.
		for (ImageItem img : AlbumInitHelper.getChoosedPicList()) {
			img.setSelected(false);
		}
		for (ImageItem img : preChoosedPicList) {
			img.setSelected(true);
		}
		// The shared list is emptied and refilled rather than replaced, so every holder of that
		// list reference sees the restored contents.
		AlbumInitHelper.getChoosedPicList().clear();
		AlbumInitHelper.getChoosedPicList().addAll(preChoosedPicList);
		super.onBackPressed();
	}

	@Override
	protected void initView() {
		preChoosedPicList = new ArrayList<ImageItem>();
		preChoosedPicList.addAll(AlbumInitHelper.getChoosedPicList());
		Topbar topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(R.string.text_album);
		dataList = AlbumInitHelper.getAlbumFolderList();
		// With no cached folders, the helper is rebuilt once and the list is read again.
		if (dataList == null || dataList.size() <= 0) {
			AlbumInitHelper.reBuild();
			dataList = AlbumInitHelper.getAlbumFolderList();
		}
		gridView = (GridView) findViewById(R.id.gridview);

		adapter = new ImageBucketAdapter(this);
		adapter.setList(dataList);
		gridView.setAdapter(adapter);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PicFolderActivity.this, AlbumActivity.class);
				intent.putExtra("from_album", true);
				intent.putExtra(EXTRA_FOLDER_POSTION, position);
				// Forwards the caller's picturesize extra, or 3 when the caller set none.
				intent.putExtra("picturesize", getIntent().getIntExtra("picturesize", 3));
				startActivityForResult(intent, IMGREQESCODE);

			}
		});
	}

	@Override
	protected void initData() {
	

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			// Only an OK result for this request is relayed; any other result, such as a back
			// press in AlbumActivity, leaves this screen open.
			if (requestCode == IMGREQESCODE) {
				Intent intent = new Intent();
				intent.putExtra("data", data.getSerializableExtra("data"));
				setResult(RESULT_OK, intent);
				finish();
			}
			break;

		default:
			break;
		}
	}
}
