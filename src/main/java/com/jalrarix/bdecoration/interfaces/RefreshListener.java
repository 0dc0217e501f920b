/*
 * Single-method callback that asks the implementer to reload its content.
 */
package com.jalrarix.bdecoration.interfaces;

public interface RefreshListener {
	public void refresh();
}
