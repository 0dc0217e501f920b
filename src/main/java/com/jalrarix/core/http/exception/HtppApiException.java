/*
 * Checked error that HttpAPIAdapter throws for I/O failures and non-200 statuses; CommonAsyncTask
 * shows it as a request error.
 */
package com.jalrarix.core.http.exception;

@SuppressWarnings("serial")
public class HtppApiException extends Exception {

	public HtppApiException(String msg) {
		super(msg);
	}

	public HtppApiException(Throwable cause) {
		super(cause);
	}

	public HtppApiException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
