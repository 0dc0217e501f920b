/*
 * Groups a case's album images into four lists. The design and construction_node lists hold
 * DecorationImage entries directly, while space and part hold CateImage groups, each pairing an id
 * with its own image list.
 */
package com.jalrarix.bdecoration.model;

import com.jalrarix.core.bean.BaseBean;

import java.util.List;

public class Calbums extends BaseBean {

    /**
     * Every list is null until it is set, so callers check for null before iterating.
     */
    private List<DecorationImage> design;
	private List<DecorationImage> construction_node;
	private List<CateImage> space;
	private List<CateImage> part;
	 
    
	public List<DecorationImage> getDesign() {
		return design;
	}
	public void setDesign(List<DecorationImage> design) {
		this.design = design;
	}
	public List<DecorationImage> getConstruction_node() {
		return construction_node;
	}
	public void setConstruction_node(List<DecorationImage> construction_node) {
		this.construction_node = construction_node;
	}
	public List<CateImage> getSpace() {
		return space;
	}
	public void setSpace(List<CateImage> space) {
		this.space = space;
	}
	public List<CateImage> getPart() {
		return part;
	}
	public void setPart(List<CateImage> part) {
		this.part = part;
	}
	 
	
}
