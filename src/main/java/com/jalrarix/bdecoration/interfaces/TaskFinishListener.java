/*
 * Generic callback handed a result of type T when a task finishes.
 */
package com.jalrarix.bdecoration.interfaces;

public interface TaskFinishListener<T> {

	public void onFinish(T result);

}
