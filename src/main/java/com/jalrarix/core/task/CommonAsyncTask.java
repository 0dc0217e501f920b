/*
 * Wraps a blocking call in an AsyncTask, with an optional loading dialog and uniform error
 * handling. onPreExecute shows the dialog on the UI thread. doInBackground calls onDoInBackgroup
 * and packs either its value or its checked exception into a CommonTaskInfo. onPostExecute, back
 * on the UI thread, dismisses the dialog and then either passes the value on or logs the error and
 * chooses a toast by exception type. The context must be able to show dialogs and toasts.
 */
package com.jalrarix.core.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jalrarix.core.R;
import com.jalrarix.core.bean.common.CommonTaskInfo;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.view.LoadingDialog;

/**
 * Runs onDoInBackgroup off the UI thread and hands its result to onAfterDoInBackgroup on the UI
 * thread. When loadingresid is not 0 a loading dialog shows meanwhile: the one given to
 * setLoadingDialog, else a LoadingDialog with the text loadingresid. When onDoInBackgroup throws,
 * a toast tells what failed and onAfterDoInBackgroup is not called.
 */
public abstract class CommonAsyncTask<T> extends AsyncTask<Object, Integer, CommonTaskInfo<T>> {

	protected Context context;
	protected int loadingresid;
	/**
	 * Null until setLoadingDialog is called or onPreExecute creates a LoadingDialog.
	 */
	private Dialog loadingDialog;

	public CommonAsyncTask(Context context) {
		this(context, 0);
	}

	public CommonAsyncTask(Context context, int loadingresid) {
		this.context = context;
		this.loadingresid = loadingresid;
	}

	/**
	 * Takes effect only when called before execute, because onPreExecute reads it then.
	 */
	public void setLoadingDialog(Dialog dialog) {
		loadingDialog = dialog;
	}

	public abstract T onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException;

	public abstract void onAfterDoInBackgroup(T result);

	@Override
	protected void onPreExecute() {
		// No dialog when loadingresid is 0 or the activity is finishing, since a dialog shown on a
		// finishing activity can fail with a window error.
		if (loadingresid == 0 || (context instanceof Activity && ((Activity) context).isFinishing())) {
			return;
		}
		if (loadingDialog == null) {
			// Uses the library's dialog style and passes loadingresid on as the dialog's text.
			loadingDialog = new LoadingDialog(context, R.style.dialog, loadingresid);
		}
		loadingDialog.show();
	}

	@Override
	protected CommonTaskInfo<T> doInBackground(Object... params) {
		try {
			// Only these three checked exceptions are captured; they are carried to the UI thread
			// instead of being thrown here.
			return new CommonTaskInfo<T>(onDoInBackgroup(), null);
		} catch (NetworkUnavailableException | HtppApiException | HttpParseException e) {
			return new CommonTaskInfo<T>(null, e);
		}
	}

	@Override
	protected void onPostExecute(CommonTaskInfo<T> info) {
		// The isShowing check skips a dialog that was never shown, as when a dialog was set but
		// loadingresid is 0.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		Exception e = info.getException();
		// Success depends on the exception alone, so a null result still reaches
		// onAfterDoInBackgroup.
		if (e == null) {
			onAfterDoInBackgroup(info.getResult());
			return;
		}
		CorePreferences.ERROR(e);
		// HtppApiException and any other exception share the request-error toast; only the network
		// and parse cases get their own messages.
		if (e instanceof NetworkUnavailableException) {
			ActivityUtil.showToast(context, R.string.text_network_unavailable);
		} else if (e instanceof HttpParseException) {
			ActivityUtil.showToast(context, R.string.text_http_parse_error);
		} else {
			ActivityUtil.showToast(context, R.string.text_http_request_error);
		}
	}
}
