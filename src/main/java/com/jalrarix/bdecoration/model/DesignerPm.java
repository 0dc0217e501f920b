/*
 * Profile bean keyed by dp_id with a dp_type field. It holds avatar, name, charging standard,
 * several counters, an attention flag, an introduction, skilled and other styles and spaces,
 * experience, phone, city, province and honours. Counters and flags are plain strings, and the
 * nested styles and honours use BaseStyle and UserHonor. Getters return the stored objects
 * themselves, so a caller that changes a returned list changes this bean.
 */
package com.jalrarix.bdecoration.model;

import com.jalrarix.core.bean.BaseBean;

import java.util.List;

public class DesignerPm extends BaseBean{

	private static final String TAG = "DesignerPm" ;
	/**
	 * A fixed serialVersionUID keeps serialized profiles readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = -4178836972035093827L;
	private String dp_id;
	private String dp_type;
	private String dp_avatar;
	private String dp_name;
	private String dp_charging_standard;
	/**
	 * The counters are text such as "12". They must be parsed with Integer.parseInt before
	 * arithmetic, and a non-numeric value throws NumberFormatException there.
	 */
	private String dp_attention_count;// 关注人数
	private String  dp_signed_count;// 已签单人数
	private String dp_product_count;// 作品
	private String dp_boutique_count;// 精品
	private String dp_consule_count;// 咨询
	private String dp_city;//设计师所在城市 id
	/**
	 * is_attention is a String, not a boolean, so callers compare its text instead of testing it
	 * directly.
	 */
	private String is_attention;// 是否已关注
	private String dp_introduce;// 个人简介
	/**
	 * Skilled style and skilled space are single values, while the other styles and spaces are
	 * lists, so one main choice sits beside any number of extras.
	 */
	private BaseStyle dp_skilled_style;// 擅长风格
	private BaseStyle dp_skilled_space;// 擅长空间
	private List<BaseStyle> dp_other_style;// 其他风格
	private List<BaseStyle> dp_other_space;// 其他空间
	/**
	 * Experience is free text, not a count of years, so it is shown as given rather than computed
	 * with.
	 */
	private String dp_experience; //十年
	private String dp_phone;
	private String dp_province;//江苏
	/**
	 * The honours list, like the other lists, is null until it is set.
	 */
	private List<UserHonor> dp_honor;
	 
	
	public String getDp_province() {
		return dp_province;
	}
	public void setDp_province(String dp_province) {
		this.dp_province = dp_province;
	}
	public String getDp_experience() {
		return dp_experience;
	}
	public void setDp_experience(String dp_experience) {
		this.dp_experience = dp_experience;
	}
	public String getDp_phone() {
		return dp_phone;
	}
	public void setDp_phone(String dp_phone) {
		this.dp_phone = dp_phone;
	}
	public BaseStyle getDp_skilled_style() {
		return dp_skilled_style;
	}
	public void setDp_skilled_style(BaseStyle dp_skilled_style) {
		this.dp_skilled_style = dp_skilled_style;
	}
	public BaseStyle getDp_skilled_space() {
		return dp_skilled_space;
	}
	public void setDp_skilled_space(BaseStyle dp_skilled_space) {
		this.dp_skilled_space = dp_skilled_space;
	}
	public List<BaseStyle> getDp_other_style() {
		return dp_other_style;
	}
	public void setDp_other_style(List<BaseStyle> dp_other_style) {
		this.dp_other_style = dp_other_style;
	}
	public List<BaseStyle> getDp_other_space() {
		return dp_other_space;
	}
	public void setDp_other_space(List<BaseStyle> dp_other_space) {
		this.dp_other_space = dp_other_space;
	}
	public String getDp_introduce() {
		return dp_introduce;
	}
	public void setDp_introduce(String dp_introduce) {
		this.dp_introduce = dp_introduce;
	}
	public String getDp_attention_count() {
		return dp_attention_count;
	}
	public void setDp_attention_count(String dp_attention_count) {
		this.dp_attention_count = dp_attention_count;
	}
	public String getDp_signed_count() {
		return dp_signed_count;
	}
	public void setDp_signed_count(String dp_signed_count) {
		this.dp_signed_count = dp_signed_count;
	}
	public String getDp_city() {
		return dp_city;
	}
	public void setDp_city(String dp_city) {
		this.dp_city = dp_city;
	}
	public String getIs_attention() {
		return is_attention;
	}
	public void setIs_attention(String is_attention) {
		this.is_attention = is_attention;
	}
	public String getDp_product_count() {
		return dp_product_count;
	}
	public void setDp_product_count(String dp_product_count) {
		this.dp_product_count = dp_product_count;
	}
	public String getDp_boutique_count() {
		return dp_boutique_count;
	}
	/**
	 * The parameter is named dp_boutique_coun, but it still writes dp_boutique_count.
	 */
	public void setDp_boutique_count(String dp_boutique_coun) {
		this.dp_boutique_count = dp_boutique_coun;
	}
	public String getDp_consule_count() {
		return dp_consule_count;
	}
	public void setDp_consule_count(String dp_consule_count) {
		this.dp_consule_count = dp_consule_count;
	}
	public String getDp_id() {
		return dp_id;
	}
	public void setDp_id(String dp_id) {
		this.dp_id = dp_id;
	}
	public String getDp_type() {
		return dp_type;
	}
	public void setDp_type(String dp_type) {
		this.dp_type = dp_type;
	}
	public String getDp_avatar() {
		return dp_avatar;
	}
	public void setDp_avatar(String dp_avatar) {
		this.dp_avatar = dp_avatar;
	}
	public String getDp_name() {
		return dp_name;
	}
	public void setDp_name(String dp_name) {
		this.dp_name = dp_name;
	}
	public String getDp_charging_standard() {
		return dp_charging_standard;
	}
	public void setDp_charging_standard(String dp_charging_standard) {
		this.dp_charging_standard = dp_charging_standard;
	}
	public List<UserHonor> getDp_honor() {
		return dp_honor;
	}
	public void setDp_honor(List<UserHonor> dp_honor) {
		this.dp_honor = dp_honor;
	}
	
	 
	
	
}
