/*
 * Gives every activity a fixed creation sequence plus small helpers. onCreate caches the
 * Application, cast to BaseApplicationWithMapService, then runs the three abstract hooks, so
 * subclasses must set the content view in preparedCreate before initView looks up views, and
 * initData can rely on both. Toasts go through ActivityUtil, and getImageLoader returns the one
 * process-wide ImageCache.
 */
package com.jalrarix.core.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jalrarix.core.anim.AnimBean;
import com.jalrarix.core.application.BaseApplicationWithMapService;
import com.jalrarix.core.image.ImageCache;
import com.jalrarix.core.util.ActivityUtil;

/**
 * Base of the app's activities: onCreate runs preparedCreate (set the content view), initView
 * (find views) and initData (fill them), in that order.
 */
public abstract class BaseCommonActivity extends FragmentActivity {

	/**
	 * Stays null when the Application is of another type, so subclasses must check it before use.
	 */
	protected BaseApplicationWithMapService<?> mApplication;
	protected BaseCommonActivity thisInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before the hooks because Android requires super.onCreate, and the hooks may already
		// use the window.
		super.onCreate(savedInstanceState);
		if (getApplication() instanceof BaseApplicationWithMapService) {
			mApplication = (BaseApplicationWithMapService<?>) getApplication();
		}
		thisInstance = this;
		preparedCreate(savedInstanceState);
		initView();
		initData();
	}

	protected abstract void preparedCreate(Bundle savedInstanceState);

	protected abstract void initView();

	protected abstract void initData();

	protected void showToast(String msg) {
		ActivityUtil.showToast(this, msg);
	}

	protected void showToast(int resId) {
		ActivityUtil.showToast(this, resId);
	}

	/** The transition for activities started from here; null for the default one. */
	public AnimBean getStartAnim() {
		return null;
	}

	public ImageCache getImageLoader() {
		return ImageCache.getInstance();
	}
}
