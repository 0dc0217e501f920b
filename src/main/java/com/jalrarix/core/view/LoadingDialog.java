package com.jalrarix.core.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrarix.core.R;

/**
 * A spinner with an optional line of text.
 */
public class LoadingDialog extends Dialog {

	private final TextView text;

	public LoadingDialog(Context context, int theme) {
		this(context, theme, 0);
	}

	public LoadingDialog(Context context, int theme, int msgResId) {
		super(context, theme);
		setContentView(R.layout.dialog_loading);
		text = (TextView) findViewById(R.id.loading_text);
		setMessage(msgResId);
	}

	/** Shows the text msgResId; 0 hides the text. */
	public void setMessage(int msgResId) {
		if (msgResId == 0) {
			text.setVisibility(View.GONE);
		} else {
			text.setText(msgResId);
			text.setVisibility(View.VISIBLE);
		}
	}
}
