/*
 * Lighter case bean holding only id, name, thumbnail, community name, house type and total price
 * as strings. Unlike Case, it has no albums, no community or style ids and no address.
 */
package com.jalrarix.bdecoration.model;

import com.jalrarix.core.bean.BaseBean;

/**
 * 案例
 * 
 */

@SuppressWarnings("serial")
public class CaseDemo extends BaseBean {

	private String   c_id;                 
	private String   c_name;                 
	private String   c_thumb;             
	private String   c_community_name;      
	private String   c_house_type;             
	/**
	 * As in Case, the price is kept as text and must be parsed before use as a number.
	 */
	private String   c_total_price;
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
	public String getC_thumb() {
		return c_thumb;
	}
	public void setC_thumb(String c_thumb) {
		this.c_thumb = c_thumb;
	}
	public String getC_community_name() {
		return c_community_name;
	}
	public void setC_community_name(String c_community_name) {
		this.c_community_name = c_community_name;
	}
	public String getC_house_type() {
		return c_house_type;
	}
	public void setC_house_type(String c_house_type) {
		this.c_house_type = c_house_type;
	}
	public String getC_total_price() {
		return c_total_price;
	}
	public void setC_total_price(String c_total_price) {
		this.c_total_price = c_total_price;
	}
		


}
