/*
 * Holds a result code and a list of DecorationImage entries, both read-only with no setters.
 */
package com.jalrarix.bdecoration.model;

import com.jalrarix.core.bean.BaseBean;
import java.util.List;

public class UploadFileResult extends BaseBean {

	private static final long serialVersionUID = 1L;
	private int result;
	private List<DecorationImage> data;

	public int getResult() {
		return result;
	}

	public List<DecorationImage> getData() {
		return data;
	}
}
