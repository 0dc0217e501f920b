/*
 * Has no fields of its own, so it carries only what BaseBean holds.
 */
package com.jalrarix.bdecoration.model;

import com.jalrarix.core.bean.BaseBean;

/**
 * An item of UserEditorInfo.province_city. No screen reads its members.
 */
public class ProvinceCity extends BaseBean {

	private static final long serialVersionUID = 1L;

}
