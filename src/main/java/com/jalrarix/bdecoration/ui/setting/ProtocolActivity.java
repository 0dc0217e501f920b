/*
 * Shows the static user agreement layout with its top bar titled from text_protocol. The text
 * lives entirely in the layout, so initView only sets the title and initData has nothing to load.
 */
package com.jalrarix.bdecoration.ui.setting;

import android.os.Bundle;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.ui.view.Topbar;
import com.jalrarix.core.activity.BaseCommonActivity;

/**
 * 用户协议界面
 * 
 */
public class ProtocolActivity extends BaseCommonActivity {

	private Topbar topbar;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.protocol_layout);
	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(R.string.text_protocol);
	}

	@Override
	protected void initData() {

	}
}
