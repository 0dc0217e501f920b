/*
 * Immutable pair of anim resource ids; being Serializable, it can travel as an Intent extra.
 */
package com.jalrarix.core.anim;

import java.io.Serializable;

/** An activity transition: enter and exit anim resources, 0 meaning none. */
@SuppressWarnings("serial")
public class AnimBean implements Serializable {

	private final int in;
	private final int out;

	public AnimBean(int in, int out) {
		this.in = in;
		this.out = out;
	}

	public int getIn() {
		return in;
	}

	public int getOut() {
		return out;
	}
}
