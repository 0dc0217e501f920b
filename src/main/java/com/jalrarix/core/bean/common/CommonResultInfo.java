/*
 * A JSON object under data still fits this String field, because ReflectUtil stores any value's
 * toString, giving its JSON text.
 */
package com.jalrarix.core.bean.common;

import com.jalrarix.core.bean.BaseBean;

/**
 * Plain server reply: result 1 means success; data keeps the raw JSON text of the data member.
 */
@SuppressWarnings("serial")
public class CommonResultInfo extends BaseBean {

	private int result;
	private String data;

	public int getResult() {
		return result;
	}

	public String getData() {
		return data;
	}
}
