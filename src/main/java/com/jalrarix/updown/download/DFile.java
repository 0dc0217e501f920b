/*
 * Holds a downloaded file's local URI together with its type, 1 while downloading and 3 once
 * finished; both are fixed at construction.
 */
package com.jalrarix.updown.download;

/**
 * A downloaded file and its state; type 3 means the local copy is complete.
 */
public class DFile {

	public static final int TYPE_DOWNLOADING = 1;
	public static final int TYPE_FINISHED = 3;

	private String localFileUri;
	private int type;

	public DFile(String localFileUri, int type) {
		this.localFileUri = localFileUri;
		this.type = type;
	}

	public String getLocalFileUri() {
		return localFileUri;
	}

	public int getType() {
		return type;
	}
}
