/*
 * Carries the three strings parsed from a push to the notification and, as a Serializable intent
 * extra, to the activity opened by its tap; values are fixed after construction and may be null.
 */
package com.jalrarix.androidpn.client.dto;

import java.io.Serializable;

/**
 * A pushed notification: title and text shown to the user, and a uri the tap target reads.
 */
public class NotificationData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String message;
	private String uri;

	public NotificationData(String title, String message, String uri) {
		this.title = title;
		this.message = message;
		this.uri = uri;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getUri() {
		return uri;
	}
}
