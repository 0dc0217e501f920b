/*
 * Holds h_id, h_name and h_img as plain strings, each with an unchecked getter and setter.
 */
package com.jalrarix.bdecoration.model;

import com.jalrarix.core.bean.BaseBean;

public class UserHonor extends BaseBean {

	private static final long serialVersionUID = 1L;
	private String h_id;
	private String h_name;
	private String h_img;

	public String getH_id() {
		return h_id;
	}

	public void setH_id(String h_id) {
		this.h_id = h_id;
	}

	public String getH_name() {
		return h_name;
	}

	public void setH_name(String h_name) {
		this.h_name = h_name;
	}

	public String getH_img() {
		return h_img;
	}

	public void setH_img(String h_img) {
		this.h_img = h_img;
	}

}
