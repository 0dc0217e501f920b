package com.jalrarix.bdecoration.model;

import com.jalrarix.core.bean.BaseBean;
import java.util.List;

public class CommunityListInfo extends BaseBean {

	private static final long serialVersionUID = 1L;
	private int result;
	private String msg;
	private List<Community> data;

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

	public List<Community> getData() {
		return data;
	}

	public void setData(List<Community> data) {
		this.data = data;
	}

}
