/*
 * Extends the core result type with msg, which HasHeadAsyncTask and HasHeadListAsyncTask toast
 * when result is not 1 and msg is non-empty.
 */
package com.jalrarix.bdecoration.model;

import com.jalrarix.core.bean.common.CommonResultInfo;

/**
 * Answer envelope {result, msg, data}: the core's result with the server's message. data keeps the
 * raw JSON text of an object or an array; result 1 means success.
 */
public class HasHeadResult extends CommonResultInfo {

	private static final long serialVersionUID = 1L;
	private String msg;

	public String getMsg() {
		return msg;
	}
}
