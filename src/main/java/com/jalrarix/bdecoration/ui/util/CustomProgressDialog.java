/*
 * Wraps a themed Dialog around the loading layout and keeps its text view; both message setters
 * route through setMessage, which shows or hides that view.
 */
package com.jalrarix.bdecoration.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;

/**
 * A spinner with a line of text (layout loading_dialog); without text only the spinner shows.
 */
public class CustomProgressDialog extends Dialog {
	private final TextView text;

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.loading_dialog);
		text = (TextView) findViewById(R.id.loading_text_cus);
		// The text starts hidden until a message is set.
		setMessage(null);
	}

	public CustomProgressDialog(Context context, int theme, int msgResId) {
		this(context, theme);
		setResId(msgResId);
	}

	public void setMessage(String msg) {
		text.setText(msg);
		// Null and "" both hide the view, so the spinner stays centred without an empty line.
		text.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
	}

	/** Shows the text msgResId; 0 hides the text. */
	public void setResId(int msgResId) {
		setMessage(msgResId == 0 ? null : getContext().getString(msgResId));
	}
}
