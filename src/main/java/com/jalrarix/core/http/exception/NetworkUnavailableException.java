/*
 * Checked error that HttpAPIAdapter throws before sending when DeviceUtil reports no connection;
 * CommonAsyncTask then shows the network-unavailable toast.
 */
package com.jalrarix.core.http.exception;

@SuppressWarnings("serial")
public class NetworkUnavailableException extends Exception {

	public NetworkUnavailableException(String msg) {
		super(msg);
	}

	public NetworkUnavailableException(Throwable cause) {
		super(cause);
	}

	public NetworkUnavailableException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
