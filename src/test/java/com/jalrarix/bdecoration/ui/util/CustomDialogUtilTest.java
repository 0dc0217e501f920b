/*
 * Checks which callback each button of CustomDialogUtil's dialogs fires, using a listener that
 * appends P or N to calls. The text and resource-id forms of showCustomerDialog are each clicked
 * once, and the edit dialog must pass its EditText to the callback.
 */
package com.jalrarix.bdecoration.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.jalrarix.bdecoration.R;
import com.jalrarix.core.inter.ConfirmDialogListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomDialogUtilTest {
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final StringBuilder calls = new StringBuilder();
	final ConfirmDialogListener confirm = new ConfirmDialogListener() {
		public void onPositive(DialogInterface dialog) {
			calls.append("P");
		}

		public void onNegative(DialogInterface dialog) {
			calls.append("N");
		}
	};

	@Test
	public void firstLabelIsPositiveSecondIsNegative() {
		Dialog d = CustomDialogUtil.showCustomerDialog(activity, "确认选择", "删除?", "取消", "确定", confirm);
		// The first label lands on dialog_button_ok, and clicking that button calls onPositive and
		// dismisses the dialog.
		assertEquals("取消", ((android.widget.TextView) d.findViewById(R.id.dialog_button_ok)).getText().toString());
		d.findViewById(R.id.dialog_button_ok).performClick();
		assertFalse(d.isShowing());
		CustomDialogUtil.showCustomerDialog(activity, R.string.app_name, R.string.app_name,
				R.string.app_name, R.string.app_name, confirm).findViewById(R.id.dialog_button_cancel).performClick();
		assertEquals("PN", calls.toString());
	}

	@Test
	public void editDialogHandsOverTheText() {
		Dialog d = CustomDialogUtil.showEditDialog(activity, "添加分组", "请输入名称", "取消", "确认",
				new CustomDialogUtil.EditDialogListener() {
					public void onPositive(DialogInterface dialog, EditText editText) {
						calls.append("P");
					}

					public void onNegative(DialogInterface dialog, EditText editText) {
						calls.append("N:").append(editText.getText());
					}
				});
		((EditText) d.findViewById(R.id.editor)).setText("同事");
		// The cancel button hands the editor to onNegative, so the typed text can be read there.
		d.findViewById(R.id.dialog_button_cancel).performClick();
		assertEquals("N:同事", calls.toString());
	}
}
