/*
 * Only the answer side lives here: subclasses supply the request, and onAfterDoInBackgroup turns
 * the envelope into a listener call or a toast. The instance argument is used solely through
 * getClass(), so any object of the wanted type serves as a template.
 */
package com.jalrarix.bdecoration.task;

import android.content.Context;
import android.text.TextUtils;

import com.jalrarix.bdecoration.interfaces.DealResultListener;
import com.jalrarix.bdecoration.model.HasHeadResult;
import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.reflect.ReflectUtil;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.util.ActivityUtil;

/**
 * A request answering a HasHeadResult whose data is one object. On result 1 the listener gets the
 * data copied into a new object of the instance's class, or null when data is empty or not an
 * object; it is called even then. Any other result shows the server's msg. A null result (no
 * request made) does nothing.
 */
public abstract class HasHeadAsyncTask<T> extends CommonAsyncTask<HasHeadResult> {
	private final DealResultListener<T> listener;
	private final T instance;

	public HasHeadAsyncTask(Context context, DealResultListener<T> listener, T instance) {
		// The short form shows no loading dialog, passing 0 as the text id.
		this(context, 0, listener, instance);
	}

	public HasHeadAsyncTask(Context context, int loadingResId, DealResultListener<T> listener,
			T instance) {
		super(context, loadingResId);
		this.listener = listener;
		this.instance = instance;
	}

	@Override
	public void onAfterDoInBackgroup(HasHeadResult result) {
		if (result == null)
			return;
		// Only exactly 1 counts as success; on a failure with an empty msg nothing at all is
		// shown.
		if (result.getResult() == 1)
			listener.dealResult(parse(result.getData()));
		else if (!TextUtils.isEmpty(result.getMsg()))
			ActivityUtil.showToast(context, result.getMsg());
	}

	@SuppressWarnings("unchecked")
	private T parse(String data) {
		if (TextUtils.isEmpty(data))
			return null;
		try {
			// Any exception, such as for an array or malformed text, is swallowed into null.
			return (T) ReflectUtil.copy(instance.getClass(), new JSONObject(data));
		} catch (Exception e) {
			return null;
		}
	}
}
