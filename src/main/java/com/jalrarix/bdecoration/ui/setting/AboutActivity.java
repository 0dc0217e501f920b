/*
 * Shows the static about layout with its top bar titled from text_about. All content comes from
 * the layout, so initView only sets the title and initData has nothing to load.
 */
package com.jalrarix.bdecoration.ui.setting;

import android.os.Bundle;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.ui.view.Topbar;
import com.jalrarix.core.activity.BaseCommonActivity;

/**
 * 关于界面
 * 
 */
public class AboutActivity extends BaseCommonActivity {

	private Topbar topbar;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.about_layout);
	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(R.string.text_about);
	}

	@Override
	protected void initData() {

	}
}
