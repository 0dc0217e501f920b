package com.jalrarix.bdecoration.model;

import com.jalrarix.core.bean.BaseBean;

public class CaseEditInfo extends BaseBean {

	private static final long serialVersionUID = 1L;
	private int result;
	private String msg;
	private Case data;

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

	public Case getData() {
		return data;
	}

	public void setData(Case data) {
		this.data = data;
	}

}
