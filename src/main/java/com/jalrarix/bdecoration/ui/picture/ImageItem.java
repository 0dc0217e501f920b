/*
 * Holds one picture's id, paths and selection flag; it is Serializable, so items and lists of them
 * can travel in Bundle or Intent extras.
 */
package com.jalrarix.bdecoration.ui.picture;

import java.io.Serializable;

/**
 * One picture: its MediaStore id, the local file path and the local thumbnail path (plain paths,
 * no scheme), the network thumbnail url and the selection flag of the album screens.
 */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String imageId;
	private String thumbnailPath;
	private String imagePath;
	private String thumbpath;
	/**
	 * Only a marker; ImageGridAdapter keeps it in step with membership in its chosen list.
	 */
	private boolean isSelected = false;

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getThumbpath() {
		return thumbpath;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
