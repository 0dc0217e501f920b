/*
 * Adds to BaseListAdapter the process-wide ImageCache, fetched at construction, and the
 * Application when it is a BaseApplicationWithMapService.
 */
package com.jalrarix.core.adapter;

import android.content.Context;

import com.jalrarix.core.application.BaseApplicationWithMapService;
import com.jalrarix.core.image.ImageCache;

/**
 * List adapter for rows with pictures: gives the app and the shared bitmap cache.
 */
public abstract class BaseCacheListAdapter<T> extends BaseListAdapter<T> {

	protected BaseApplicationWithMapService<?> application;
	protected ImageCache imageCache = ImageCache.getInstance();

	public BaseCacheListAdapter(Context context) {
		super(context);
		// Checks the application context, not the passed one, so an activity context still finds
		// the app; application stays null otherwise.
		if (context.getApplicationContext() instanceof BaseApplicationWithMapService) {
			application = (BaseApplicationWithMapService<?>) context.getApplicationContext();
		}
	}
}
