/*
 * Bean for a community record. It holds an id and name, province and city names, district and
 * street each as an id plus a name, a free-text address and coordinates, all as strings.
 */
package com.jalrarix.bdecoration.model;

import com.jalrarix.core.bean.BaseBean;

@SuppressWarnings("serial")
public class Community extends BaseBean{
	private String c_id;
	private String c_name;
	private String c_city;
	private String c_province;
	/**
	 * The district and street have id fields, while province and city are held by name only.
	 */
	private String c_district_id;
	private String c_district;
	private String c_street_id;
	private String c_street;
	private String c_address;
	/**
	 * The coordinates are strings and must be parsed, e.g. with Double.parseDouble, before any
	 * numeric use; a value that was never set stays null.
	 */
	private String c_longitude;
	private String c_latitude;
	public String getC_city() {
		return c_city;
	}
	public void setC_city(String c_city) {
		this.c_city = c_city;
	}
	public String getC_province() {
		return c_province;
	}
	public void setC_province(String c_province) {
		this.c_province = c_province;
	}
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
	public String getC_district_id() {
		return c_district_id;
	}
	public void setC_district_id(String c_district_id) {
		this.c_district_id = c_district_id;
	}
	public String getC_district() {
		return c_district;
	}
	public void setC_district(String c_district) {
		this.c_district = c_district;
	}
	public String getC_street_id() {
		return c_street_id;
	}
	public void setC_street_id(String c_street_id) {
		this.c_street_id = c_street_id;
	}
	public String getC_street() {
		return c_street;
	}
	public void setC_street(String c_street) {
		this.c_street = c_street;
	}
	public String getC_address() {
		return c_address;
	}
	public void setC_address(String c_address) {
		this.c_address = c_address;
	}
	public String getC_longitude() {
		return c_longitude;
	}
	public void setC_longitude(String c_longitude) {
		this.c_longitude = c_longitude;
	}
	public String getC_latitude() {
		return c_latitude;
	}
	public void setC_latitude(String c_latitude) {
		this.c_latitude = c_latitude;
	}
	
	
}
