/*
 * Adds a checked flag to a style so lists of styles can track selection; it starts false.
 */
package com.jalrarix.bdecoration.model;

/**
 * A choosable style; checked is screen state only and is not sent by the server.
 */
public class MultiStyle extends BaseStyle {

	private static final long serialVersionUID = 1L;
	private boolean checked;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
