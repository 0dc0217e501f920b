/*
 * Checked JSON error; the wrapping constructor keeps the cause's message as its own.
 */
package com.jalrarix.core.json;

@SuppressWarnings("serial")
public class JSONException extends Exception {

	public JSONException(String msg) {
		super(msg);
	}

	public JSONException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
