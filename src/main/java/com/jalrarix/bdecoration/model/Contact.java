/*
 * Holds five strings, each with an unchecked getter and setter; c_id identifies the contact, and
 * g_id is meant to equal a ContactGroup's g_id.
 */
package com.jalrarix.bdecoration.model;

import com.jalrarix.core.bean.BaseBean;

/**
 * A contact. is_friend is "1" when the contact is in one of the user's groups, g_id is that
 * group.
 */
public class Contact extends BaseBean {

	private static final long serialVersionUID = 1L;
	private String c_id;
	private String c_name;
	private String c_avatar;
	/**
	 * Kept as text, not as a boolean, so callers must compare it with the string "1".
	 */
	private String is_friend;
	private String g_id;

	public String getC_id() {
		return c_id;
	}

	public void setC_id(String c_id) {
		this.c_id = c_id;
	}

	public String getC_name() {
		return c_name;
	}

	public void setC_name(String c_name) {
		this.c_name = c_name;
	}

	public String getC_avatar() {
		return c_avatar;
	}

	public void setC_avatar(String c_avatar) {
		this.c_avatar = c_avatar;
	}

	public String getIs_friend() {
		return is_friend;
	}

	public void setIs_friend(String is_friend) {
		this.is_friend = is_friend;
	}

	public String getG_id() {
		return g_id;
	}

	public void setG_id(String g_id) {
		this.g_id = g_id;
	}

}
