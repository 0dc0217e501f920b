/*
 * A top bar that inflates top_tab_layout with left and right tab texts, a right button and a back
 * control. The back control calls onBackPressed on the context, so the bar must live in an
 * Activity. The getters expose the three TextViews, and setTab fills all three at once.
 */
package com.jalrarix.bdecoration.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;

public class TabTopbar extends RelativeLayout {
	private static final String TAG = "TabTopbar";
	private Context context;
	private TextView rightTab;
	private TextView leftTab;
	private TextView rightButton;

	public TabTopbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// Every constructor inflates the layout and wires the back control through initializeView.
		initializeView();
	}

	public TabTopbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initializeView();
	}

	public TabTopbar(Context contexts) {
		super(contexts);
		this.context = contexts;
		initializeView();
	}

	private void initializeView() {
		LayoutInflater.from(context).inflate(R.layout.top_tab_layout, this);
		rightTab = (TextView) findViewById(R.id.topbar_right_tab);
		leftTab = (TextView) findViewById(R.id.topbar_left_tab);
		rightButton = (TextView) findViewById(R.id.topbar_tab_rightbtn);
		// A back click casts the context to Activity and forwards to onBackPressed.
		findViewById(R.id.topbar_tab_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) context).onBackPressed();
			}
		});
	}

	public TextView getRightTab() {
		return rightTab;
	}

	public TextView getLeftTab() {
		return leftTab;
	}

	public TextView getRightButton() {
		return rightButton;
	}

	/**
	 * The arguments run left tab, right tab, button text. Assignment order does not matter, since
	 * each text goes to its own view.
	 */
	public void setTab(String title_lefttab, String title_righttab, String btnText) {
		getRightTab().setText(title_righttab);
		getLeftTab().setText(title_lefttab);
		getRightButton().setText(btnText);
	}
}
