/*
 * Groups a list of Imgs under a c_id and c_name, with plain getters and setters; the image list is
 * stored and returned as given.
 */
package com.jalrarix.bdecoration.model;

import com.jalrarix.core.bean.BaseBean;
import java.util.List;

public class NeighborAlbum extends BaseBean {

	private static final long serialVersionUID = 1L;
	private String c_id;
	private String c_name;
	private List<Imgs> images;

	public String getC_id() {
		return c_id;
	}

	public void setC_id(String c_id) {
		this.c_id = c_id;
	}

	public String getC_name() {
		return c_name;
	}

	public void setC_name(String c_name) {
		this.c_name = c_name;
	}

	public List<Imgs> getImages() {
		return images;
	}

	public void setImages(List<Imgs> images) {
		this.images = images;
	}

}
