package com.jalrarix.bdecoration.model;

import com.jalrarix.core.bean.BaseBean;

/**
 * A choosable style; checked is screen state only and is not sent by the server.
 */
public class MultiStyle extends BaseBean {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private boolean checked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
