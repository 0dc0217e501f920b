/*
 * Inflates top_layout into itself in every constructor and keeps its back view, title and two
 * right buttons. Both right buttons start hidden. setRightButton shows the first one. The second
 * has no setter here, so callers reach it through its getter. The back view defaults to the host
 * Activity's onBackPressed until setLeftListener replaces it.
 */
package com.jalrarix.bdecoration.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;

/**
 * Title bar from top_layout: a back control (the host's onBackPressed unless replaced), a title and
 * two right buttons that stay hidden until a caller shows them.
 */
public class Topbar extends RelativeLayout {
	private View back;
	private TextView title;
	private Button rightButton;
	private Button rightButtonTwo;

	public Topbar(Context context) {
		super(context);
		init();
	}

	public Topbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Topbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.top_layout, this);
		back = findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		rightButton = (Button) findViewById(R.id.right_button);
		rightButtonTwo = (Button) findViewById(R.id.right_button_two);
		rightButton.setVisibility(View.GONE);
		rightButtonTwo.setVisibility(View.GONE);
		// The cast needs an Activity context; elsewhere, replace this with setLeftListener before
		// the back view is tapped.
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) getContext()).onBackPressed();
			}
		});
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setTitle(int resId) {
		title.setText(resId);
	}

	public void setRightButton(String text) {
		rightButton.setText(text);
		// Nothing in this class hides the button again once it is shown.
		rightButton.setVisibility(View.VISIBLE);
	}

	public void setRightButton(int resId) {
		setRightButton(getContext().getString(resId));
	}

	public void setRightListener(OnClickListener l) {
		rightButton.setOnClickListener(l);
	}

	public void setLeftListener(OnClickListener l) {
		// Replaces the default back behaviour; it does not add to it.
		back.setOnClickListener(l);
	}

	public View getLeftButton() {
		return back;
	}

	public Button getRightButton() {
		return rightButton;
	}

	public Button getRightButTwo() {
		return rightButtonTwo;
	}

	public void leftPerfromClick() {
		// Runs whichever listener back has now, default or replaced.
		back.performClick();
	}
}
