/*
 * Checked error that ReflectUtil throws when a bean cannot be built or a field cannot be set.
 */
package com.jalrarix.core.reflect;

@SuppressWarnings("serial")
public class ReflectException extends Exception {

	public ReflectException(String msg) {
		super(msg);
	}

	public ReflectException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
