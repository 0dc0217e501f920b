/*
 * Carries the outcome from doInBackground to onPostExecute. A null exception alone marks success,
 * so a null result without an exception still counts as success.
 */
package com.jalrarix.core.bean.common;

/**
 * What a CommonAsyncTask's background step produced: its result, or the exception it threw.
 */
public class CommonTaskInfo<T> {

	private final T result;
	private final Exception exception;

	public CommonTaskInfo(T result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public T getResult() {
		return result;
	}

	public Exception getException() {
		return exception;
	}
}
