/*
 * Callback pair for a confirm dialog's two buttons; each callback receives the dialog.
 */
package com.jalrarix.core.inter;

import android.content.DialogInterface;

public interface ConfirmDialogListener {

	void onPositive(DialogInterface dialog);

	void onNegative(DialogInterface dialog);
}
