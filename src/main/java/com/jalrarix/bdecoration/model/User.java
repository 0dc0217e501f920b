/*
 * Holds one user's profile as a SharedPreferencesDTO, so it can be kept through that store. It
 * includes identity, role, location, contact details, counters, an avatar, a charging standard and
 * style and space preferences. Its only logic is isSame, which matches two users by u_id alone.
 * Every other member is a plain accessor.
 */
package com.jalrarix.bdecoration.model;

import com.jalrarix.core.util.store.SharedPreferencesDTO;

import java.util.List;

public class User extends SharedPreferencesDTO<User> {

	private static final long serialVersionUID = 1L;
	private String u_id;
	private String u_role;
	
	private String u_name;
	private String u_city;// 城市
	private String u_province;// 省份 
	
	private String u_phone;// 电话
	private String u_expert;
	private String u_introduce;
	private String u_experience; // 经验

	/**
	 * These counters are Strings, so any arithmetic or sorting on them needs parsing first.
	 */
	private String u_attent;  // 关注数
	private String u_consule; // 咨询数
	private String u_trading; // 成交数
	
	private String u_browse;
	private String u_visitor;
	private String u_avatar;
	private String u_charging_standard;
	
	
	
	/**
	 * The skilled style and space are single BaseStyle objects, while the "other" ones are lists.
	 * A user therefore has one main choice plus any number of extras.
	 */
	private BaseStyle u_skilled_style;
	private List<BaseStyle> u_other_style;
	private BaseStyle u_skilled_space;
	private List<BaseStyle> u_other_space;
	

	
	
	/**
	 * Two users count as the same when their u_id strings are equal. No other field is compared,
	 * so profiles with different names or counters but the same id match. If this object's u_id is
	 * null, or if o is null, the call throws NullPointerException.
	 */
	@Override
	public boolean isSame(User o) {
		return u_id.equals(o.getU_id()); 
	}
	
	
	public BaseStyle getU_skilled_style() {
		return u_skilled_style;
	}

	public void setU_skilled_style(BaseStyle u_skilled_style) {
		this.u_skilled_style = u_skilled_style;
	}

	/**
	 * Returns the stored list reference, so changes made through it affect this user.
	 */
	public List<BaseStyle> getU_other_style() {
		return u_other_style;
	}

	public void setU_other_style(List<BaseStyle> u_other_style) {
		this.u_other_style = u_other_style;
	}

	public BaseStyle getU_skilled_space() {
		return u_skilled_space;
	}

	public void setU_skilled_space(BaseStyle u_skilled_space) {
		this.u_skilled_space = u_skilled_space;
	}

	public List<BaseStyle> getU_other_space() {
		return u_other_space;
	}

	public void setU_other_space(List<BaseStyle> u_other_space) {
		this.u_other_space = u_other_space;
	}

	public String getU_phone() {
		return u_phone;
	}

	public void setU_phone(String u_phone) {
		this.u_phone = u_phone;
	}

	public String getU_role() {
		return u_role;
	}

	public void setU_role(String u_role) {
		this.u_role = u_role;
	}

	public String getU_avatar() {
		return u_avatar;
	}

	public void setU_avatar(String u_avatar) {
		this.u_avatar = u_avatar;
	}

	public String getU_name() {
		return u_name;
	}

	public void setU_name(String u_name) {
		this.u_name = u_name;
	}

	public String getU_experience() {
		return u_experience;
	}

	public void setU_experience(String u_experience) {
		this.u_experience = u_experience;
	}

	public String getU_province() {
		return u_province;
	}

	public void setU_province(String u_province) {
		this.u_province = u_province;
	}

	public String getU_city() {
		return u_city;
	}

	public void setU_city(String u_city) {
		this.u_city = u_city;
	}

	public String getU_expert() {
		return u_expert;
	}

	public void setU_expert(String u_expert) {
		this.u_expert = u_expert;
	}

	public String getU_introduce() {
		return u_introduce;
	}

	public void setU_introduce(String u_introduce) {
		this.u_introduce = u_introduce;
	}

	public String getU_attent() {
		return u_attent;
	}

	public void setU_attent(String u_attent) {
		this.u_attent = u_attent;
	}

	public String getU_consule() {
		return u_consule;
	}

	public void setU_consule(String u_consule) {
		this.u_consule = u_consule;
	}

	public String getU_trading() {
		return u_trading;
	}

	public void setU_trading(String u_trading) {
		this.u_trading = u_trading;
	}

	public String getU_browse() {
		return u_browse;
	}

	public void setU_browse(String u_browse) {
		this.u_browse = u_browse;
	}

	public String getU_visitor() {
		return u_visitor;
	}

	public void setU_visitor(String u_visitor) {
		this.u_visitor = u_visitor;
	}

	public String getU_id() {
		return u_id;
	}

	public void setU_id(String u_id) {
		this.u_id = u_id;
	}


	/**
	 * No format for the charging standard is applied here. It is stored and returned as given.
	 */
	public String getU_charging_standard() {
		return u_charging_standard;
	}


	public void setU_charging_standard(String u_charging_standard) {
		this.u_charging_standard = u_charging_standard;
	}


}
