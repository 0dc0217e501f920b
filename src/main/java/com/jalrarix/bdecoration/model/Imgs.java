/*
 * Pairs a small image path with a count, both held as strings.
 */
package com.jalrarix.bdecoration.model;

import com.jalrarix.core.bean.BaseBean;

public class Imgs extends BaseBean {

	private String img_s;
	/**
	 * counts is text and must be parsed before it can be used as a number.
	 */
	private String counts;
	
	public String getCounts() {
		return counts;
	}

	public void setCounts(String counts) {
		this.counts = counts;
	}

	public String getImg_s() {
		return img_s;
	}

	public void setImg_s(String img_s) {
		this.img_s = img_s;
	}
}
