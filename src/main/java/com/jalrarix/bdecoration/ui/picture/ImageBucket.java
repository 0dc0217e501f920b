/*
 * Serializable value for one folder. imageList starts empty and is returned as the live list,
 * which AlbumHelper adds to directly.
 */
package com.jalrarix.bdecoration.ui.picture;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One picture folder of the device (a MediaStore bucket) with its pictures.
 */
public class ImageBucket implements Serializable {
	private static final long serialVersionUID = 1L;
	private String bucketName;
	private List<ImageItem> imageList = new ArrayList<ImageItem>();

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public List<ImageItem> getImageList() {
		return imageList;
	}

	public int getCount() {
		return imageList.size();
	}
}
