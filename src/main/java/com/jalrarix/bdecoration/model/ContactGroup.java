/*
 * A named group of contacts: g_id and g_name describe the group and g_contacts holds its members,
 * each of which may carry the same g_id.
 */
package com.jalrarix.bdecoration.model;

import com.jalrarix.core.bean.BaseBean;
import java.util.List;

public class ContactGroup extends BaseBean {

	private static final long serialVersionUID = 1L;
	private String g_id;
	private String g_name;
	/**
	 * Stays null until set; the list is stored and returned as given.
	 */
	private List<Contact> g_contacts;

	public String getG_id() {
		return g_id;
	}

	public void setG_id(String g_id) {
		this.g_id = g_id;
	}

	public String getG_name() {
		return g_name;
	}

	public void setG_name(String g_name) {
		this.g_name = g_name;
	}

	public List<Contact> getG_contacts() {
		return g_contacts;
	}

	public void setG_contacts(List<Contact> g_contacts) {
		this.g_contacts = g_contacts;
	}

}
