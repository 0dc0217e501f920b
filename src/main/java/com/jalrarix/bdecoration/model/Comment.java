/*
 * Bean for one comment: id, mobile, content, grade, trusteeship name, time added, author name and
 * author community, all strings with plain getters and setters.
 */
package com.jalrarix.bdecoration.model;

import com.jalrarix.core.bean.BaseBean;

public class Comment extends BaseBean{

	private static final String TAG = "Comment" ;
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 3963519815775554632L;
	private String c_id;
	private String c_mobile;
	private String c_content;
	/**
	 * The grade is text, so callers must convert it before comparing or summing grades.
	 */
	private String c_grade;
	private String c_trusteeship_name;
	/**
	 * The time is kept as the string given, unparsed, so any formatting happens wherever it is
	 * shown.
	 */
	private String c_addtime;
	private String c_u_name;
	private String c_u_community;
	
	public String getC_u_name() {
		return c_u_name;
	}
	public void setC_u_name(String c_u_name) {
		this.c_u_name = c_u_name;
	}
	public String getC_u_community() {
		return c_u_community;
	}
	public void setC_u_community(String c_u_community) {
		this.c_u_community = c_u_community;
	}
	public String getC_addtime() {
		return c_addtime;
	}
	public void setC_addtime(String c_addtime) {
		this.c_addtime = c_addtime;
	}
	public String getC_id() {
		return c_id;
	}
	public void setC_id(String c_id) {
		this.c_id = c_id;
	}
	public String getC_content() {
		return c_content;
	}
	public void setC_content(String c_content) {
		this.c_content = c_content;
	}
	public String getC_grade() {
		return c_grade;
	}
	public void setC_grade(String c_grade) {
		this.c_grade = c_grade;
	}
	public String getC_trusteeship_name() {
		return c_trusteeship_name;
	}
	public void setC_trusteeship_name(String c_trusteeship_name) {
		this.c_trusteeship_name = c_trusteeship_name;
	}
	public String getC_mobile() {
		return c_mobile;
	}
	public void setC_mobile(String c_mobile) {
		this.c_mobile = c_mobile;
	}
	
	
	
	
}
