/*
 * Pairs an id with a list of DecorationImage entries, the unit used for the space and part groups
 * in Calbums.
 */
package com.jalrarix.bdecoration.model;

import com.jalrarix.core.bean.BaseBean;

import java.util.List;

public class CateImage extends BaseBean {

    private String c_id;//图片对应的商品ID
    private List<DecorationImage> imgs;
    
	public String getC_id() {
		return c_id;
	}
	public void setC_id(String c_id) {
		this.c_id = c_id;
	}
	public List<DecorationImage> getImgs() {
		return imgs;
	}
	public void setImgs(List<DecorationImage> imgs) {
		this.imgs = imgs;
	}
  
   
}
