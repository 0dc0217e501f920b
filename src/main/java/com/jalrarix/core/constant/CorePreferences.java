/*
 * Keeps one lazily built instance, read from the manifest on first use, and static log helpers
 * under the tag core. getInstance must run before getAppTmpSDPath for the directory to be named
 * after the package; BaseApplicationWithMapService calls it first thing in onCreate.
 */
package com.jalrarix.core.constant;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * Core settings of the app (one instance) and the core log.
 */
public class CorePreferences {

	private static final String TAG = "core";
	private static CorePreferences instance;
	private final String packageName;
	private final CoreConfig coreConfig;

	private CorePreferences(Context context) {
		packageName = context.getPackageName();
		String channel = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			Bundle meta = ai.metaData;
			// Uses get rather than getString because a numeric manifest value is stored as a
			// number; String.valueOf turns 123 into "123".
			if (meta != null && meta.get("ANALYSE_CHANNEL") != null) {
				channel = String.valueOf(meta.get("ANALYSE_CHANNEL"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			ERROR(e);
		}
		coreConfig = new CoreConfig(channel == null ? "default" : channel);
	}

	public static synchronized CorePreferences getInstance(Context context) {
		if (instance == null) {
			// Prefers the application context so the singleton does not hold on to an activity.
			instance = new CorePreferences(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	public CoreConfig getCoreConfig() {
		return coreConfig;
	}

	/** The app's temp directory on external storage (created if missing). */
	public static String getAppTmpSDPath() {
		// Before getInstance has run, the directory falls back to core/tmp. The path is returned
		// whether or not mkdirs succeeded.
		String name = instance == null ? "core" : instance.packageName;
		File dir = new File(Environment.getExternalStorageDirectory(), name + "/tmp");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static void ERROR(String msg) {
		// String.valueOf turns a null message into the text "null" before it reaches Log.
		Log.e(TAG, String.valueOf(msg));
	}

	public static void ERROR(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	public static void DEBUG(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
