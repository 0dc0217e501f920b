package com.jalrarix.core.util.store;

@SuppressWarnings("serial")
public class SharedPreferenceException extends Exception {

	public SharedPreferenceException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
