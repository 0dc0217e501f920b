/*
 * Checked error that HttpAPIAdapter throws when a reply cannot be read into the bean;
 * CommonAsyncTask shows the parse-error toast.
 */
package com.jalrarix.core.http.exception;

@SuppressWarnings("serial")
public class HttpParseException extends Exception {

	public HttpParseException(String msg) {
		super(msg);
	}

	public HttpParseException(Throwable cause) {
		super(cause);
	}

	public HttpParseException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
