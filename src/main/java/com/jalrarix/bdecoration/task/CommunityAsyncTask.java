/*
 * Passes the context and loading text id straight to CommonAsyncTask and adds nothing, leaving all
 * the work to subclasses.
 */
package com.jalrarix.bdecoration.task;

import android.content.Context;

import com.jalrarix.core.task.CommonAsyncTask;

/**
 * A background job on local data (no request): it runs with or without a network. A loading
 * text id of 0 shows no dialog.
 */
public abstract class CommunityAsyncTask<T> extends CommonAsyncTask<T> {

	public CommunityAsyncTask(Context context, int loadingResId) {
		super(context, loadingResId);
	}
}
