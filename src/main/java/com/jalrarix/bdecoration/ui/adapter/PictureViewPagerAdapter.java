/*
 * Supplies pager pages, one PicturePageFragment per ImageItem, built from that item's image path.
 * Because getItemPosition returns POSITION_NONE, each notifyDataSetChanged call makes the pager
 * drop and recreate its page fragments, so edits to the shared list appear on screen.
 */
package com.jalrarix.bdecoration.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalrarix.bdecoration.ui.fragment.PicturePageFragment;
import com.jalrarix.bdecoration.ui.picture.ImageItem;

import java.util.List;

public class PictureViewPagerAdapter extends FragmentStatePagerAdapter {

	private List<ImageItem> picList;
	
	public PictureViewPagerAdapter(FragmentManager fm,List<ImageItem> list) {
		super(fm);
		this.picList=list;
	}

	@Override
	public Fragment getItem(int position) {
		// A fresh fragment is built on each request; FragmentStatePagerAdapter saves and destroys
		// the fragments of pages that move out of range.
		return PicturePageFragment.create(picList.get(position).getImagePath());
	}

		@Override
	public int getCount() {
		return picList.size();
	}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
}
