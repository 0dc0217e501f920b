/*
 * Lets the user pick pictures from one album folder, up to a limit, and returns them to the
 * caller. The chosen list is the static list held by AlbumInitHelper. It is shared by reference
 * with the grid adapter, which changes it, and with the strip of chosen pictures, so both views
 * and the button label read the same data. A snapshot taken in initView lets onBackPressed restore
 * the selection that existed on entry, while the button returns the current list with RESULT_OK.
 * Edits made through the base class come back to afterEditPicture and afterEditPictureList, which
 * refresh both adapters and the label.
 */
package com.jalrarix.bdecoration.ui.picture;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.ui.adapter.ShowAddPictureAdapter;
import com.jalrarix.bdecoration.ui.view.HorizontalListView;
import com.jalrarix.bdecoration.ui.view.Topbar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends BaseEditPictureActivity
		implements
			AdapterView.OnItemClickListener {

	private Topbar topbar;
	private GridView gv_photo;
	private HorizontalListView hl_photo;
	private Button btn_positive;

	private List<ImageItem> choosedPicList; // 作为数据源,直接在ALbumHelper仲进行改动
	private List<ImageItem> allPicList;
	private List<ImageItem> preChoosedPicList;

	private ImageGridAdapter albumAdapter;
	private ShowAddPictureAdapter pictureAdapter;
	/**
	 * Default limit, replaced by the picturesize extra in preparedCreate before initView passes it
	 * to the grid adapter.
	 */
	private int maxSize = 3;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_album);
		maxSize = getIntent().getIntExtra("picturesize", 3);
	}

	@Override
	public void onBackPressed() {
		// Order matters: clearing the current picks first and then marking the snapshot leaves a
		// picture that is in both lists selected. The shared list is refilled in place rather than
		// replaced, because both adapters hold that same list object.
		for (ImageItem image : choosedPicList) {
			image.setSelected(false);
		}
		for (ImageItem image : preChoosedPicList) {
			image.setSelected(true);
		}
		AlbumInitHelper.getChoosedPicList().clear();
		AlbumInitHelper.getChoosedPicList().addAll(preChoosedPicList);
		super.onBackPressed();
	}

	@Override
	protected void initView() {
		// The snapshot copies references, so it holds the same ImageItem objects. initNew runs
		// first when the shared list does not exist yet.
		preChoosedPicList = new ArrayList<ImageItem>();
		if (AlbumInitHelper.getChoosedPicList() == null) {
			AlbumInitHelper.initNew();
		}
		preChoosedPicList.addAll(AlbumInitHelper.getChoosedPicList());

		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(R.string.text_album);
		choosedPicList = AlbumInitHelper.getChoosedPicList();
		// The postion extra indexes AlbumInitHelper's folder list and defaults to 0.
		allPicList = AlbumInitHelper.getAlbumFolderList()
				.get(getIntent().getIntExtra("postion", 0)).getImageList();

		gv_photo = (GridView) findViewById(R.id.gv_photo);
		albumAdapter = new ImageGridAdapter(this, choosedPicList);
		albumAdapter
				.setChooseCallback(new ImageGridAdapter.ImgChooseCallback() {

					@Override
					public void selectedChangedListener() {
						pictureAdapter.notifyDataSetChanged();
						notifyButtonText();
					}
				});
		albumAdapter.setMaxSize(maxSize);
		albumAdapter.setList(allPicList);
		gv_photo.setAdapter(albumAdapter);
		gv_photo.setSelector(new ColorDrawable(Color.TRANSPARENT));
		btn_positive = (Button) findViewById(R.id.btn_positive);

		hl_photo = (HorizontalListView) findViewById(R.id.hl_photo);
		pictureAdapter = new ShowAddPictureAdapter(this);
		pictureAdapter.setList(choosedPicList);
		hl_photo.setAdapter(pictureAdapter);
		hl_photo.setOnItemClickListener(this);

		notifyButtonText();

		btn_positive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (choosedPicList.size() <= 0) {
					Toast.makeText(AlbumActivity.this,
							R.string.text_choose_zero_picture,
							Toast.LENGTH_SHORT).show();
				} else {
					Intent data = new Intent();
					data.putExtra("data", (Serializable) choosedPicList);
					AlbumActivity.this.setResult(RESULT_OK, data);
					finish();
				}

			}
		});
		gv_photo.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						gv_photo.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						// Runs once, after the first layout, when the grid width is known, and
						// then removes itself. Example: a width of 1080 and a density of 3 give
						// (1080 - 27 - 9) / 3 = 348.
						albumAdapter.setItemHeight((int) (gv_photo.getWidth()
								- 9
								* DecorationApplication.getInstance()
										.getDensity() - 3
								* DecorationApplication.getInstance()
										.getDensity()) / 3);
						albumAdapter.notifyDataSetInvalidated();
					}
				});
	}

	@Override
	protected void initData() {

	}

	private void notifyButtonText() {
		// With 2 chosen and maxSize 3, the label reads 2/3 followed by the submit text; with none
		// chosen, it is the submit text alone.
		btn_positive.setText((choosedPicList.size() <= 0 ? "" : choosedPicList
				.size()
				+ "/"
				+ maxSize
				+ " ")
				+ getString(R.string.text_apply_submit));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == gv_photo) {
			// canChoose stays true while the chosen count is at most maxSize, so 3 of 3 still
			// gives true and only 4 gives false.
			boolean canChoose = choosedPicList.size() > maxSize ? false : true;
			startEditPicture(allPicList.get(position), position, canChoose);
		} else if (parent == hl_photo) {
			startEditPictureList(position, true, true);
		}
	}

	@Override
	protected void afterEditPicture() {
		pictureAdapter.notifyDataSetChanged();
		albumAdapter.notifyDataSetChanged();
		notifyButtonText();
	}

	@Override
	protected void afterEditPictureList() {
		pictureAdapter.notifyDataSetChanged();
		albumAdapter.notifyDataSetChanged();
		notifyButtonText();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is consumed here and turned into a tap on the top bar's left button.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			topbar.leftPerfromClick();
			return true;
		} else {

			return super.onKeyDown(keyCode, event);
		}
	}
}
