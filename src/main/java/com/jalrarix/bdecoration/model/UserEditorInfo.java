/*
 * Bundles the option lists used to edit a profile: province and city entries, plus experience,
 * style and space choices as MultiStyle lists. Each list sits behind a plain getter and setter,
 * and any list stays null until set.
 */
package com.jalrarix.bdecoration.model;

import com.jalrarix.core.bean.BaseBean;

import java.util.List;

public class UserEditorInfo extends BaseBean{

	
	//省市信息
	private List<ProvinceCity> province_city;
	//装修经验
	private List<MultiStyle> experience;
	//装修风格
	private List<MultiStyle> style;
	//居室空间
	private List<MultiStyle> space;
	
	
	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<MultiStyle> getExperience() {
		return experience;
	}
	public void setExperience(List<MultiStyle> experience) {
		this.experience = experience;
	}
	public List<ProvinceCity> getProvince_city() {
		return province_city;
	}
	public void setProvince_city(List<ProvinceCity> province_city) {
		this.province_city = province_city;
	}
	public List<MultiStyle> getStyle() {
		return style;
	}
	public void setStyle(List<MultiStyle> style) {
		this.style = style;
	}
	public List<MultiStyle> getSpace() {
		return space;
	}
	public void setSpace(List<MultiStyle> space) {
		this.space = space;
	}
	
}
