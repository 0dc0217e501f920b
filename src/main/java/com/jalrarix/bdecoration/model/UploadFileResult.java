package com.jalrarix.bdecoration.model;

import com.jalrarix.core.bean.BaseBean;
import java.util.List;

public class UploadFileResult extends BaseBean {

	private static final long serialVersionUID = 1L;
	private int result;
	private String msg;
	private List<DecorationImage> data;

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

	public List<DecorationImage> getData() {
		return data;
	}

	public void setData(List<DecorationImage> data) {
		this.data = data;
	}

}
