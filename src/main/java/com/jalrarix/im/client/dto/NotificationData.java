/*
 * Holds a fixed title and text; XmppManager fills them with the app name and either the message
 * text or a file label.
 */
package com.jalrarix.im.client.dto;

import java.io.Serializable;

/**
 * Title and text of a chat notification, passed to the callback activity as NOTIFICATION_DATA.
 */
public class NotificationData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String message;

	public NotificationData(String title, String message) {
		this.title = title;
		this.message = message;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}
}
