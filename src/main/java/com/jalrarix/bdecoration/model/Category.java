package com.jalrarix.bdecoration.model;

import com.jalrarix.core.bean.BaseBean;
import java.util.List;

public class Category extends BaseBean {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private List<Category> list;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Category> getList() {
		return list;
	}

	public void setList(List<Category> list) {
		this.list = list;
	}

}
