/*
 * Holds a result code and the Case it returns, both read-only with no setters.
 */
package com.jalrarix.bdecoration.model;

import com.jalrarix.core.bean.BaseBean;

public class CaseEditInfo extends BaseBean {

	private static final long serialVersionUID = 1L;
	private int result;
	private Case data;

	public int getResult() {
		return result;
	}

	public Case getData() {
		return data;
	}
}
