package com.jalrarix.bdecoration.model;

import com.jalrarix.core.bean.BaseBean;

/**
 * Answer envelope {result, msg, data}. data keeps the raw JSON text of an object or an array;
 * result 1 means success.
 */
public class HasHeadResult extends BaseBean {

	private static final long serialVersionUID = 1L;
	private int result;
	private String msg;
	private String data;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

}
