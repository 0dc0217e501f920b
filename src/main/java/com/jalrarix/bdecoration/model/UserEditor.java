/*
 * Holds the editable subset of a user profile in a flat form. Styles and spaces appear as id
 * strings instead of the BaseStyle objects that User carries. Every field is a String with a plain
 * accessor, and no check links it to User.
 */
package com.jalrarix.bdecoration.model;

import com.jalrarix.core.bean.BaseBean;

public class UserEditor extends BaseBean {

	private static final long serialVersionUID = 1L;
	private String u_experience;
	private String u_charging_standard;
	
	/**
	 * The skilled style and space hold one id each, while the "other" fields hold several ids
	 * packed into a single String. How those ids are joined is up to the caller, since nothing
	 * here splits or validates them.
	 */
	private String u_skilled_style_id;
	private String u_other_style_ids;
	private String u_skilled_space_id;
	private String u_other_space_ids;
	/**
	 * Matches User's introduce field, but copying between the two classes happens elsewhere.
	 */
	private String u_introduce;
	
	public String getU_experience() {
		return u_experience;
	}

	public void setU_experience(String u_experience) {
		this.u_experience = u_experience;
	}

	public String getU_charging_standard() {
		return u_charging_standard;
	}

	public void setU_charging_standard(String u_charging_standard) {
		this.u_charging_standard = u_charging_standard;
	}

	public String getU_skilled_style_id() {
		return u_skilled_style_id;
	}

	public void setU_skilled_style_id(String u_skilled_style_id) {
		this.u_skilled_style_id = u_skilled_style_id;
	}

	public String getU_other_style_ids() {
		return u_other_style_ids;
	}

	public void setU_other_style_ids(String u_other_style_ids) {
		this.u_other_style_ids = u_other_style_ids;
	}

	public String getU_skilled_space_id() {
		return u_skilled_space_id;
	}

	public void setU_skilled_space_id(String u_skilled_space_id) {
		this.u_skilled_space_id = u_skilled_space_id;
	}

	public String getU_other_space_ids() {
		return u_other_space_ids;
	}

	public void setU_other_space_ids(String u_other_space_ids) {
		this.u_other_space_ids = u_other_space_ids;
	}

	public String getU_introduce() {
		return u_introduce;
	}

	public void setU_introduce(String u_introduce) {
		this.u_introduce = u_introduce;
	}

	
}
