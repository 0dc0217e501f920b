/*
 * Holds one image as two paths, img_l and img_s, plus img_ip, and has a toString that prints all
 * three for logging.
 */
package com.jalrarix.bdecoration.model;

import com.jalrarix.core.bean.BaseBean;

public class DecorationImage extends BaseBean {  

	private String img_l;
	private String img_s;
	private String img_ip;
	public String getImg_l() {
		return img_l;
	}
	public String getImg_s() {
		return img_s;
	}
	public void setImg_l(String img_l) {
		this.img_l = img_l;
	}
	public void setImg_s(String img_s) {
		this.img_s = img_s;
	}
	public String getImg_ip() {
		return img_ip;
	}
	public void setImg_ip(String img_ip) {
		this.img_ip = img_ip;
	}
	


	@Override
	public String toString() {
		// toString prints img_ip before img_s, not in field order.
		return "DecorationImage [img_l=" + img_l + ", img_ip=" + img_ip
				+ ", img_s=" + img_s + "]";
	}
	
}
