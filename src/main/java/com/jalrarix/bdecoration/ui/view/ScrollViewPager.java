/*
 * A ViewPagerCustomDuration whose touch handling can be switched off. When isScroll is false, both
 * touch methods return false, so the pager neither intercepts nor consumes touches. isScroll comes
 * from the is_scrool XML attribute, with true as the default.
 */
package com.jalrarix.bdecoration.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jalrarix.bdecoration.R;
import com.jalrarix.core.view.viewpager.ex.ViewPagerCustomDuration;

public class ScrollViewPager extends ViewPagerCustomDuration{

	private boolean isScroll;

	public ScrollViewPager(Context context) {
		super(context);
		this.isScroll=true;
	}

	public ScrollViewPager(Context context,AttributeSet attrs) {
		super(context,attrs);
		TypedArray ta=context.obtainStyledAttributes(attrs, R.styleable.ScrollViewPager);
		// A missing attribute keeps swiping enabled, as in the one-argument constructor.
		this.isScroll=ta.getBoolean(R.styleable.ScrollViewPager_is_scrool, true);
		ta.recycle();
	}
	
	
	public boolean isScroll() {
		return isScroll;
	}

	public void setScroll(boolean isScroll) {
		this.isScroll = isScroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false lets the touch pass to other views instead of moving pages.
		return isScroll?super.onTouchEvent(ev):false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Without interception, children receive the full gesture.
		return isScroll?super.onInterceptTouchEvent(ev):false;
	}
	
}
