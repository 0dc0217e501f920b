/*
 * Holds one message row; all fields except id, status and url are fixed after construction, and id
 * stays 0 until it is set from a stored row.
 */
package com.jalrarix.im.client.dto;

import java.io.Serializable;

/**
 * One chat message as stored locally. For text, message is the text; for an outgoing image or
 * voice it is the local file path, for an incoming one the remote file URL (also kept in url).
 */
public class MessageDto implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Row id in the message table; saveMessageDtoWithId returns it but does not set it here.
	 */
	private int id;
	private long starttime;
	private String fromuser;
	private String touser;
	/**
	 * Empty for incoming text; set to the uploaded URL after an outgoing file is uploaded.
	 */
	private String url;
	private String message;
	private int status;
	private int type;

	public MessageDto() {
	}

	public MessageDto(long starttime, String fromuser, String touser, String url, String message, int status, int type) {
		this.starttime = starttime;
		this.fromuser = fromuser;
		this.touser = touser;
		this.url = url;
		this.message = message;
		this.status = status;
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getStarttime() {
		return starttime;
	}

	public String getFromuser() {
		return fromuser;
	}

	public String getTouser() {
		return touser;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMessage() {
		return message;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}
}
