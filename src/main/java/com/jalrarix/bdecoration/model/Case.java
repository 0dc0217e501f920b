/*
 * Bean for a case record. Community, style and house type are each stored as an id plus a display
 * name; the record also holds a price, two thumbnails, an address and a nested Calbums of album
 * images. Everything is a String apart from the albums, with plain getters and setters and no
 * validation.
 */
package com.jalrarix.bdecoration.model;

import com.jalrarix.core.bean.BaseBean;

/**
 * 案例
 */
@SuppressWarnings("serial")
public class Case extends BaseBean {

	private String status;
	private String c_id;
	private String c_name;
	private String c_community_id;
	private String c_community_name;
	/**
	 * The id and name fields are separate, so setting one never updates the other.
	 */
	private String c_style_id;
	private String c_style;
	private String c_house_type_id;
	private String c_house_type;
	/**
	 * The total price is text, so it must be parsed before any arithmetic.
	 */
	private String c_total_price;
	/**
	 * The two thumbnail sizes are stored separately; neither is derived from the other here.
	 */
	private String c_thumb;
	private String c_thumb_big;
	private String address;
	/**
	 * A case and each of its DecorationImage entries carry their own img_ip, stored as given.
	 */
	private String img_ip;
	/**
	 * The nested album is null until it is set, just like the lists inside it.
	 */
	private Calbums c_albums;

	
	public String getImg_ip() {
		return img_ip;
	}

	public void setImg_ip(String img_ip) {
		this.img_ip = img_ip;
	}

	public String getAddress() {
		return address;
	}

	public Calbums getC_albums() {
		return c_albums;
	}

	public String getC_community_id() {
		return c_community_id;
	}

	public String getC_community_name() {
		return c_community_name;
	}

	public String getC_house_type() {
		return c_house_type;
	}

	public String getC_house_type_id() {
		return c_house_type_id;
	}

	public String getC_id() {
		return c_id;
	}

	public String getC_name() {
		return c_name;
	}

	public String getC_style() {
		return c_style;
	}

	public String getC_style_id() {
		return c_style_id;
	}

	public String getC_thumb() {
		return c_thumb;
	}

	public String getC_thumb_big() {
		return c_thumb_big;
	}

	public String getC_total_price() {
		return c_total_price;
	}

	public String getStatus() {
		return status;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setC_albums(Calbums c_albums) {
		this.c_albums = c_albums;
	}

	public void setC_community_id(String c_community_id) {
		this.c_community_id = c_community_id;
	}

	public void setC_community_name(String c_community_name) {
		this.c_community_name = c_community_name;
	}

	public void setC_house_type(String c_house_type) {
		this.c_house_type = c_house_type;
	}

	public void setC_house_type_id(String c_house_type_id) {
		this.c_house_type_id = c_house_type_id;
	}

	public void setC_id(String c_id) {
		this.c_id = c_id;
	}

	public void setC_name(String c_name) {
		this.c_name = c_name;
	}

	public void setC_style(String c_style) {
		this.c_style = c_style;
	}

	public void setC_style_id(String c_style_id) {
		this.c_style_id = c_style_id;
	}

	public void setC_thumb(String c_thumb) {
		this.c_thumb = c_thumb;
	}

	public void setC_thumb_big(String c_thumb_big) {
		this.c_thumb_big = c_thumb_big;
	}

	public void setC_total_price(String c_total_price) {
		this.c_total_price = c_total_price;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
