/*
 * preparedCreate sets the layout, initView builds the four GuideFragment pages into a pager and
 * links it to the indicator, and initData records that the guide was shown.
 */
package com.jalrarix.bdecoration.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.ui.adapter.MyFragmentPagerAdapter;
import com.jalrarix.bdecoration.ui.fragment.GuideFragment;
import com.jalrarix.core.activity.BaseCommonActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run guide: four pages, the last with a button that opens HomeActivity. Showing it marks
 * the guide as seen. The indicator's children mark the current page as selected.
 */
public class GuideActivity extends BaseCommonActivity {
	/**
	 * selectIndicator walks all of its children, however many the layout declares.
	 */
	private ViewGroup indicator;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_guide);
	}

	@Override
	protected void initView() {
		indicator = (ViewGroup) findViewById(R.id.indicator);
		List<Fragment> pages = new ArrayList<Fragment>();
		pages.add(GuideFragment.getInstance(getString(R.string.text_guide1), R.drawable.guide1));
		pages.add(GuideFragment.getInstance(getString(R.string.text_guide2), R.drawable.guide2));
		pages.add(GuideFragment.getInstance(getString(R.string.text_guide3), R.drawable.guide3));
		// Only the last page gets the extra button text.
		pages.add(GuideFragment.getInstance(getString(R.string.text_guide4), R.drawable.guide4,
				getString(R.string.text_begin_exper)));
		ViewPager vp = (ViewPager) findViewById(R.id.vp_home);
		vp.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), pages));
		vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectIndicator(position);
			}
		});
		// The page listener fires only on changes, so page 0 is marked here at start.
		selectIndicator(0);
	}

	private void selectIndicator(int position) {
		for (int i = 0; i < indicator.getChildCount(); i++) {
			// Exactly one child is selected while position is in range.
			indicator.getChildAt(i).setSelected(i == position);
		}
	}

	/**
	 * Marked when shown rather than when the button is pressed, so leaving the guide early still
	 * counts as seen.
	 */
	@Override
	protected void initData() {
		((DecorationApplication) mApplication).setFirst();
	}
}
