/*
 * Mutable holder filled through setters; no field is required and none is checked. The thumbnail
 * exists in two forms, a Bitmap and encoded bytes, stored separately, so setting one leaves the
 * other as it was. Setters keep references, so later changes to the caller's byte array or bitmap
 * show through. friendCircle false means the share is not aimed at the timeline.
 */
package com.jalrarix.core.sop.bean;

import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.WXMediaMessage;

/** What to share: type, texts, optional media object and thumbnail, and whether to the WeChat timeline. */
public class Share {

	private ShareType shareType;
	private String title;
	private String description;
	private boolean friendCircle;
	private WXMediaMessage.IMediaObject mediaObject;
	private byte[] thumbData;
	private Bitmap thumb;

	public ShareType getShareType() {
		return shareType;
	}

	public void setShareType(ShareType shareType) {
		this.shareType = shareType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isFriendCircle() {
		return friendCircle;
	}

	public void setFriendCircle(boolean friendCircle) {
		this.friendCircle = friendCircle;
	}

	public WXMediaMessage.IMediaObject getMediaObject() {
		return mediaObject;
	}

	public void setMediaObject(WXMediaMessage.IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public byte[] getThumbData() {
		return thumbData;
	}

	public void setThumbData(byte[] thumbData) {
		this.thumbData = thumbData;
	}

	public Bitmap getThumb() {
		return thumb;
	}

	public void setThumb(Bitmap thumb) {
		this.thumb = thumb;
	}
}
