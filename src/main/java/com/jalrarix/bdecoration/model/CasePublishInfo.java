package com.jalrarix.bdecoration.model;

import com.jalrarix.core.bean.BaseBean;

public class CasePublishInfo extends BaseBean {

	private static final long serialVersionUID = 1L;
	private int result;
	private String msg;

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

}
