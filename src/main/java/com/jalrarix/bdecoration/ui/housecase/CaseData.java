/*
 * Holds the case being edited: community, style, house type, cover image and four image lists.
 * Each list getter creates an empty list when the field is null, so callers can iterate or addAll
 * without null checks, while community, style, type and cover may be returned as null. Setters
 * store the reference they are given, so a list passed in stays shared with the caller, and a null
 * list is replaced by a new empty one on the next get.
 */
package com.jalrarix.bdecoration.ui.housecase;

import com.jalrarix.bdecoration.model.BaseStyle;
import com.jalrarix.bdecoration.model.CateImage;
import com.jalrarix.bdecoration.model.Community;
import com.jalrarix.bdecoration.model.DecorationImage;

import java.util.ArrayList;
import java.util.List;

public class CaseData {

	final String TAG = "CaseData";
	private Community community;// 小区
	private BaseStyle style;// 风格
	private BaseStyle type;// 户型
	private DecorationImage c_thumb; // 封面对象
	private List<DecorationImage> designImgs;// 设计图
	private List<DecorationImage> buildImgs;// 施工图
	private List<CateImage> spaceImg; // 空间效果图
	private List<CateImage> partImg; // 局部细节图

	/**
	 * Lazily creates and stores the list, so later gets return the same object and changes made to
	 * it show up in this case.
	 */
	public List<DecorationImage> getBuildImgs() {
		if (buildImgs == null) {
			buildImgs = new ArrayList<DecorationImage>();
		}
		return buildImgs;
	}

	public DecorationImage getC_thumb() {
		return c_thumb;
	}

	public Community getCommunity() {
		return community;
	}

	public List<DecorationImage> getDesignImgs() {
		if (designImgs == null) {
			designImgs = new ArrayList<DecorationImage>();
		}
		return designImgs;
	}

	public List<CateImage> getPartImg() {
		if (partImg == null) {
			partImg = new ArrayList<CateImage>();
		}
		return partImg;
	}

	public List<CateImage> getSpaceImg() {
		if (spaceImg == null) {
			spaceImg = new ArrayList<CateImage>();
		}
		return spaceImg;
	}

	public BaseStyle getStyle() {
		return style;
	}

	public BaseStyle getType() {
		return type;
	}

	/**
	 * Stores the caller's list itself; BigPictureActivity passes its working list here, so later
	 * changes to that list also show up in this case.
	 */
	public void setBuildImgs(List<DecorationImage> buildImgs) {
		this.buildImgs = buildImgs;
	}

	/**
	 * BigPictureActivity passes null here when the cover is deleted, so getC_thumb then returns
	 * null.
	 */
	public void setC_thumb(DecorationImage c_thumb) {
		this.c_thumb = c_thumb;
	}

	public void setCommunity(Community community) {
		this.community = community;
	}

	public void setDesignImgs(List<DecorationImage> designImgs) {
		this.designImgs = designImgs;
	}

	public void setPartImg(List<CateImage> partImg) {
		this.partImg = partImg;
	}

	public void setSpaceImg(List<CateImage> spaceImg) {
		this.spaceImg = spaceImg;
	}

	public void setStyle(BaseStyle style) {
		this.style = style;
	}

	public void setType(BaseStyle type) {
		this.type = type;
	}

}
