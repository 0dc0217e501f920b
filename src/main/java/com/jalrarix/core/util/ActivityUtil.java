package com.jalrarix.core.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.util.List;

public class ActivityUtil {

	public static interface PhotoDialogOnChooseListener {
		void choosePhoto(DialogInterface dialog);

		void chooseAlbum(DialogInterface dialog);
	}

	public static interface ItemDialogOnChooseListener {
		void onChoose(DialogInterface dialog, int which);
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/** Whether a task of this app has the given activity on top or at its root. */
	@SuppressWarnings("deprecation")
	public static boolean isAppOnForeground(Context context, String activityClassName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(20);
		if (tasks != null) {
			for (ActivityManager.RunningTaskInfo t : tasks) {
				if ((t.topActivity != null && activityClassName.equals(t.topActivity.getClassName()))
						|| (t.baseActivity != null && activityClassName.equals(t.baseActivity.getClassName()))) {
					return true;
				}
			}
		}
		return false;
	}

	/** "Take a photo / choose from album" chooser. */
	public static void showPhotoChooseDialog(Context context, final PhotoDialogOnChooseListener listener) {
		showSingleChooseDialog(context, new String[] { "拍照", "从相册选择" }, new ItemDialogOnChooseListener() {
			@Override
			public void onChoose(DialogInterface dialog, int which) {
				if (which == 0) {
					listener.choosePhoto(dialog);
				} else {
					listener.chooseAlbum(dialog);
				}
			}
		});
	}

	public static void showSingleChooseDialog(Context context, String[] items, final ItemDialogOnChooseListener listener) {
		new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				listener.onChoose(dialog, which);
			}
		}).show();
	}
}
