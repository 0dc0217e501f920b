/*
 * Sets up app-wide state when the process starts, and offers device and preference helpers.
 * onCreate primes the CorePreferences singleton, opens SharedPreferencesUtil, builds the API
 * through instanceApi, and only then calls onAppCreate, so start-up code in subclasses can already
 * use getApi and the preference-backed methods. The push flag and the device id live in the same
 * preference store, under keys prefixed with core_.
 */
package com.jalrarix.core.application;

import android.app.Application;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.http.HttpAPIAdapter;
import com.jalrarix.core.util.store.SharedPreferencesUtil;

import java.util.UUID;

/**
 * Base of the app's Application: sets up the preferences and the server API, then lets the app
 * start (onAppCreate).
 */
public abstract class BaseApplicationWithMapService<T extends HttpAPIAdapter> extends Application {

	private static final String KEY_PUSH = "core_push_notification";
	private static final String KEY_DEVICE_ID = "core_device_id";

	protected SharedPreferencesUtil sharedPrefsUtil;
	private T api;

	protected abstract void onAppCreate();

	protected abstract void onAppDestory();

	public abstract void onAppCancel();

	protected abstract T instanceApi();

	public abstract String getCityName();

	@Override
	public void onCreate() {
		super.onCreate();
		CorePreferences.getInstance(this);
		sharedPrefsUtil = new SharedPreferencesUtil(this);
		// instanceApi runs after sharedPrefsUtil exists, so an implementation may read
		// preferences; getApi returns null before this line.
		api = instanceApi();
		onAppCreate();
	}

	@Override
	public void onTerminate() {
		onAppDestory();
		super.onTerminate();
	}

	public T getApi() {
		return api;
	}

	/** Whether pictures are loaded. */
	public boolean isEnableImg() {
		return true;
	}

	/** The installed versionName. */
	public String getVersion() {
		try {
			String v = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// versionName is null when the manifest sets none; that case and a missing package
			// both give an empty string.
			return v == null ? "" : v;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** An id for this device (ANDROID_ID, else a generated one), kept in preferences so it never changes. */
	public String getSavedDeviceId() {
		// Lookup order is the stored value, then ANDROID_ID, then a random UUID with its dashes
		// removed (32 hex characters). Whichever is found first is stored, so later calls return
		// the same value.
		String id = sharedPrefsUtil.getString(KEY_DEVICE_ID, null);
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			if (TextUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString().replace("-", "");
			}
			sharedPrefsUtil.putString(KEY_DEVICE_ID, id);
		}
		return id;
	}

	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public float getDensity() {
		return getResources().getDisplayMetrics().density;
	}

	/** Whether push notifications are wanted; on until the user turns them off. */
	public boolean isEnablePushNotification() {
		return sharedPrefsUtil.getBoolean(KEY_PUSH, true);
	}

	public void enablePushNotification(boolean enable) {
		sharedPrefsUtil.putBoolean(KEY_PUSH, enable);
	}
}
