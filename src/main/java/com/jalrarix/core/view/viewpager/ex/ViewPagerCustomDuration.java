package com.jalrarix.core.view.viewpager.ex;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager base for pagers that adjust their paging (subclasses override the touch handling).
 */
public class ViewPagerCustomDuration extends ViewPager {

	public ViewPagerCustomDuration(Context context) {
		super(context);
	}

	public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
