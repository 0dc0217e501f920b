/*
 * Holds one int with no locking, so getCount followed by setCount is not one atomic step.
 */
package com.jalrarix.bdecoration.model;

/**
 * A counter shared by several tasks, each adding one when it finishes.
 */
public class Count {

	private int count;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
