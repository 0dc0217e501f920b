/*
 * Holds a count, a list of NeighborAlbum entries and two other String values behind plain getters
 * and setters, with no checks or conversion.
 */
package com.jalrarix.bdecoration.model;

import com.jalrarix.core.bean.BaseBean;

import java.util.List;

public class Nalbums extends BaseBean{
	/**
	 * Kept as a String, not a number, so any caller that needs arithmetic must parse it itself.
	 */
	private String imageCounts;
	private List<NeighborAlbum> n_albums;
	/**
	 * A String, not a boolean, so whatever value is set comes back unchanged.
	 */
	private String is_fav;
	private String c_thumb_big;
	
	public String getImageCounts() {
		return imageCounts;
	}
	public void setImageCounts(String imageCounts) {
		this.imageCounts = imageCounts;
	}
	public List<NeighborAlbum> getN_albums() {
		return n_albums;
	}
	public void setN_albums(List<NeighborAlbum> n_albums) {
		this.n_albums = n_albums;
	}
	public String getIs_fav() {
		return is_fav;
	}
	public void setIs_fav(String is_fav) {
		this.is_fav = is_fav;
	}
	public String getC_thumb_big() {
		return c_thumb_big;
	}
	public void setC_thumb_big(String c_thumb_big) {
		this.c_thumb_big = c_thumb_big;
	}
	
	
}
