/*
 * An EditText with a counter that shows how much of maxLength is left. Length is weighted:
 * characters 1 to 126 count half and all others count one, with the total rounded. After each edit
 * the watcher trims characters before the cursor until the text fits, then updates the counter.
 */
package com.jalrarix.bdecoration.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;

public class NumberEditText extends LinearLayout {

	private TextView mNum;
	private EditText mContent;
	private Context context;
	private int maxLength;

	public NumberEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		// maxLength is read by name with no namespace and defaults to 0. The one-argument
		// constructor leaves it at 0.
		maxLength = attrs.getAttributeIntValue(null, "maxLength", 0);
	}

	public NumberEditText(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.number_edittext, this);
		this.context = context;
		mNum = (TextView) findViewById(R.id.tv);
		mContent = (EditText) findViewById(R.id.et);
		mContent.addTextChangedListener(textWatcher);
	}

	// ASCII characters count as half, all others as one
	private long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int code = c.charAt(i);
			if (code > 0 && code < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		// Math.round rounds half up. "a" is 0.5, which gives 1. "ab中" is 2.0, which gives 2.
		return Math.round(len);
	}

	private TextWatcher textWatcher = new TextWatcher() {

		private int editStart;
		private int editEnd;

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			editStart = mContent.getSelectionStart();
			editEnd = mContent.getSelectionEnd();
			// The watcher detaches itself so that its own deletions do not re-enter
			// afterTextChanged. It is re-added after trimming.
			mContent.removeTextChangedListener(textWatcher);

			while (calculateLength(s.toString()) > maxLength) {
				// With a collapsed cursor, this removes the character just before it. For example,
				// with maxLength 2, typing "e" after "abcd" gives 2.5, which rounds to 3, so "e"
				// is removed and 2 remains.
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}

			mContent.setSelection(editStart);
			mContent.addTextChangedListener(textWatcher);

			setLeftCount();
		}

	};

	private void setLeftCount() {
		// With maxLength 10 and text "ab中", this shows 8.
		mNum.setText(String.valueOf((maxLength - getInputCount())));
	}

	private long getInputCount() {
		return calculateLength(mContent.getText().toString());
	}

}
