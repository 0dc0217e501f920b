/*
 * Pages through a list of pictures in a ViewPager and keeps the top bar title on the current file
 * name, with a counter such as 3/10. When from_album is set, the list is AlbumInitHelper's shared
 * chosen list; otherwise it comes from the serialized PICLIST extra. An empty or missing list
 * closes the screen at once. The left and right buttons move one page, and at either end they show
 * a toast instead of moving.
 */
package com.jalrarix.bdecoration.ui.picture;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.ui.adapter.PictureViewPagerAdapter;
import com.jalrarix.bdecoration.ui.util.PictureUtil;
import com.jalrarix.bdecoration.ui.view.Topbar;
import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.util.ActivityUtil;

import java.util.List;

/**
 * 图片翻页浏览界面
 * 
 */
public class PictureViewPagerActivity extends BaseCommonActivity implements View.OnClickListener {
	public static final String POSITION = "postion";
	public static final String PICLIST = "picture_list";
	private Topbar topbar;
	private ImageButton iv_left;
	private ImageButton iv_right;
	private TextView tv_page;
	private ViewPager vp_pager;
	private PictureViewPagerAdapter adapter;
	private List<ImageItem> picList;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_picture_viewpager);

	}

	@Override
	protected void initView() {
		boolean from_album = getIntent().getBooleanExtra("from_album", false);
		if (from_album) {
			picList = AlbumInitHelper.getChoosedPicList();
		} else {
			// Unchecked cast: the extra must be a serializable List of ImageItem.
			picList = (List<ImageItem>) getIntent().getSerializableExtra(PICLIST);
		}
		// Returning here skips all view setup, so on this path no view field is assigned.
		if (picList == null || picList.size() <= 0) {
			finish();
			return;
		}
		topbar = (Topbar) findViewById(R.id.topbar);
		iv_left = (ImageButton) findViewById(R.id.iv_left);
		iv_right = (ImageButton) findViewById(R.id.iv_right);
		tv_page = (TextView) findViewById(R.id.tv_page);
		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		vp_pager = (ViewPager) findViewById(R.id.vp_pager);
		adapter = new PictureViewPagerAdapter(getSupportFragmentManager(), picList);
		vp_pager.setAdapter(adapter);
		vp_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// arg0 is the zero-based page index and the counter is one-based, so page 0 of 5
				// shows 1/5.
				topbar.setTitle(PictureUtil.getFileName(picList.get(arg0).getImagePath()));
				tv_page.setText(String.valueOf(arg0 + 1) + "/" + picList.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// The position indexes picList below, so the caller must pass one within the list; 0 is
		// used when the extra is absent.
		int postion = getIntent().getIntExtra(POSITION, 0);
		vp_pager.setCurrentItem(postion);
		// setCurrentItem reports no selection when the pager is already on that page, as with
		// position 0. The counter and title are therefore set here directly.
		tv_page.setText(String.valueOf(postion + 1) + "/" + picList.size());
		if (picList != null && picList.size() > 0) {
			topbar.setTitle(PictureUtil.getFileName(picList.get(postion).getImagePath()));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 忽略保存状态时抛出的异常
		try {
			super.onSaveInstanceState(outState);
		} catch (Exception e) {

		}
	}

	@Override
	protected void initData() {

	}

	/**
	 * Public hook that closes the pager the same way the back key does.
	 */
	public void onItemClick() {
		onBackPressed();
	}

	// 左右按钮翻页
	@Override
	public void onClick(View view) {
		if (view == iv_left) {
			// On the first page, the toast formats text_same_page with the page number 1.
			if (vp_pager.getCurrentItem() <= 0) {
				ActivityUtil.showToast(this, getString(R.string.text_same_page, 1));
			} else {
				vp_pager.setCurrentItem(vp_pager.getCurrentItem() - 1);
			}
		} else if (view == iv_right) {
			// The last index is adapter.getCount() - 1. For example, with 4 pictures, pressing
			// right on page 3 shows the last-page toast instead of moving.
			if (vp_pager.getCurrentItem() >= adapter.getCount() - 1) {
				ActivityUtil.showToast(this, R.string.text_last_page);
			} else {
				vp_pager.setCurrentItem(vp_pager.getCurrentItem() + 1);
			}
		}
	}
}
