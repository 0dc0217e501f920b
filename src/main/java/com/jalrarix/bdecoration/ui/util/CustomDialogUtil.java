/*
 * Both dialog kinds start in create, which applies the app's dialog style, sets the layout and
 * fills or hides the title. bind then gives each button its label and click action. Dialogs are
 * shown at once and returned, so a caller can dismiss them early. Each layout must contain
 * dialog_title, dialog_button_ok and dialog_button_cancel, since these are looked up and cast with
 * no check.
 */
package com.jalrarix.bdecoration.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.core.inter.ConfirmDialogListener;

/**
 * Confirm and input dialogs with two buttons. The first button label always calls onPositive and
 * the second onNegative, whatever the labels say; both then close the dialog.
 */
public class CustomDialogUtil {

	public interface EditDialogListener {
		void onPositive(DialogInterface dialog, EditText editText);

		void onNegative(DialogInterface dialog, EditText editText);
	}

	/**
	 * Resolves the four string resources and delegates; each id must name a string resource.
	 */
	public static Dialog showCustomerDialog(Context context, int titleRes, int msgRes,
			int firstRes, int secondRes, ConfirmDialogListener listener) {
		return showCustomerDialog(context, context.getString(titleRes), context.getString(msgRes),
				context.getString(firstRes), context.getString(secondRes), listener);
	}

	public static Dialog showCustomerDialog(Context context, String title, String msg,
			String first, String second, final ConfirmDialogListener listener) {
		final Dialog dialog = create(context, R.layout.dialog_confirm, title);
		((TextView) dialog.findViewById(R.id.dialog_message)).setText(msg);
		bind(dialog, R.id.dialog_button_ok, first, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is called with no null check, so it must not be null; it runs
				// before dismiss, while the dialog is still open.
				listener.onPositive(dialog);
				dialog.dismiss();
			}
		});
		bind(dialog, R.id.dialog_button_cancel, second, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onNegative(dialog);
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}

	/**
	 * An input dialog; hint is shown in the empty text field.
	 */
	public static Dialog showEditDialog(Context context, String title, String hint, String first,
			String second, final EditDialogListener listener) {
		final Dialog dialog = create(context, R.layout.edit_dialog_layout, title);
		final EditText editText = (EditText) dialog.findViewById(R.id.editor);
		editText.setHint(hint);
		bind(dialog, R.id.dialog_button_ok, first, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The EditText itself is passed, so the caller reads and checks the input; the
				// dialog closes even when the input is empty.
				listener.onPositive(dialog, editText);
				dialog.dismiss();
			}
		});
		bind(dialog, R.id.dialog_button_cancel, second, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onNegative(dialog, editText);
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}

	private static Dialog create(Context context, int layout, String title) {
		Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(layout);
		TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
		// A null or empty title hides the title view instead of leaving a blank line.
		if (TextUtils.isEmpty(title))
			titleView.setVisibility(View.GONE);
		else
			titleView.setText(title);
		return dialog;
	}

	private static void bind(Dialog dialog, int id, String text, View.OnClickListener l) {
		TextView button = (TextView) dialog.findViewById(id);
		button.setText(text);
		button.setOnClickListener(l);
	}
}
