/*
 * Holds a result code and a list of Community entries; both fields are only read, with no setters.
 */
package com.jalrarix.bdecoration.model;

import com.jalrarix.core.bean.BaseBean;
import java.util.List;

public class CommunityListInfo extends BaseBean {

	private static final long serialVersionUID = 1L;
	private int result;
	private List<Community> data;

	public int getResult() {
		return result;
	}

	public List<Community> getData() {
		return data;
	}
}
