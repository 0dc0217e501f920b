package com.jalrarix.core.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jalrarix.core.R;
import com.jalrarix.core.application.BaseApplicationWithMapService;
import com.jalrarix.core.bean.VersionInfo;
import com.jalrarix.core.util.ActivityUtil;

/**
 * Asks the server for the newest version and, when it is newer than the installed one, offers to
 * download it. Unless silent, it also says when the check failed or the version is current.
 */
public class UpgradeTask extends CommonAsyncTask<VersionInfo> {

	private final boolean silent;

	public UpgradeTask(Context context, boolean silent) {
		super(context);
		this.silent = silent;
	}

	@Override
	public VersionInfo onDoInBackgroup() {
		return ((BaseApplicationWithMapService<?>) context.getApplicationContext()).getApi().getAppNewVersion();
	}

	@Override
	public void onAfterDoInBackgroup(VersionInfo info) {
		if (info == null || TextUtils.isEmpty(info.getVersion())) {
			if (!silent) {
				ActivityUtil.showToast(context, R.string.version_network_disconnection);
			}
			return;
		}
		String current = ((BaseApplicationWithMapService<?>) context.getApplicationContext()).getVersion();
		if (compareVersion(info.getVersion(), current) <= 0) {
			if (!silent) {
				ActivityUtil.showToast(context, R.string.version_current_is_newset);
			}
			return;
		}
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		final String url = info.getUrl();
		String msg = context.getString(R.string.version_update_newver, info.getVersion());
		if (!TextUtils.isEmpty(info.getDescription())) {
			msg += "\n" + info.getDescription();
		}
		new AlertDialog.Builder(context).setTitle(R.string.version_update_title).setMessage(msg)
				.setPositiveButton(R.string.version_update_immediately, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!TextUtils.isEmpty(url)) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					}
				}).setNegativeButton(R.string.version_cancel, null).show();
	}

	/** Compares dotted versions part by part as numbers ("1.10" > "1.9"). */
	static int compareVersion(String a, String b) {
		String[] x = a.trim().split("\\.");
		String[] y = b == null ? new String[0] : b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Long.compare(part(x, i), part(y, i));
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private static long part(String[] parts, int i) {
		if (i >= parts.length) {
			return 0;
		}
		String digits = parts[i].replaceAll("\\D.*$", "");
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}
}
