/*
 * A tree node: list holds child categories of the same type and has no setter.
 */
package com.jalrarix.bdecoration.model;

import java.util.List;

/**
 * A style with its sub-categories.
 */
public class Category extends BaseStyle {

	private static final long serialVersionUID = 1L;
	private List<Category> list;

	public List<Category> getList() {
		return list;
	}
}
