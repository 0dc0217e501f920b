/*
 * Groups five lists of BaseStyle options: style, hard-fit items, room space, house type and cost.
 * Each list sits behind a getter and setter with no checks, and any list stays null until it is
 * set.
 */
package com.jalrarix.bdecoration.model;

import com.jalrarix.core.bean.BaseBean;

import java.util.List;

/**
 * 筛选数据封装类
 */
public class StyleLst extends BaseBean {
	//装修风格
	private List<BaseStyle> style;
	//硬装项目
	private List<BaseStyle> part;
	//居室空间
	private List<BaseStyle> space;
	//户型
	private List<BaseStyle> house_type;
	//造价
	private List<BaseStyle> total_price;
	/**
	 * Accessors run in alphabetical order rather than field order. Each getter returns the stored
	 * list reference itself, so a caller that changes the returned list changes this object too.
	 */
	public List<BaseStyle> getHouse_type() {
		return house_type;
	}
	public List<BaseStyle> getPart() {
		return part;
	}
	public List<BaseStyle> getSpace() {
		return space;
	}
	public List<BaseStyle> getStyle() {
		return style;
	}
	public List<BaseStyle> getTotal_price() {
		return total_price;
	}
	public void setHouse_type(List<BaseStyle> house_type) {
		this.house_type = house_type;
	}
	public void setPart(List<BaseStyle> part) {
		this.part = part;
	}
	public void setSpace(List<BaseStyle> space) {
		this.space = space;
	}
	public void setStyle(List<BaseStyle> style) {
		this.style = style;
	}
	public void setTotal_price(List<BaseStyle> total_price) {
		this.total_price = total_price;
	}
	
}
