/*
 * Declares no fields, so a value of this type carries nothing beyond BaseBean.
 */
package com.jalrarix.bdecoration.model;

import com.jalrarix.core.bean.BaseBean;

/**
 * Return type of HttpApi.getUserInfoList, which sends no request and returns null.
 */
public class UserInfoListInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

}
