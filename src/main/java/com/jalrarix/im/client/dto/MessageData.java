/*
 * Carries one event as a Serializable intent extra; its three values are set once in the
 * constructor and only read afterwards.
 */
package com.jalrarix.im.client.dto;

import java.io.Serializable;

/**
 * What a {@link com.jalrarix.im.client.receiver.MessageReceiver} gets: the kind of event
 * (namespace), the peer it concerns ("uid|role", empty for all) and the stored message id.
 */
public class MessageData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A receiver using NAMESPACE_ALL accepts every event; the other namespaces must match exactly.
	 */
	public static final String NAMESPACE_ALL = "rick:message:all";
	public static final String NAMESPACE_CHAT = "rick:message:chat";
	public static final String NAMESPACE_HISTORY = "rick:message:history";
	public static final String NAMESPACE_DOWNLOADED = "rick:message:downloaded";

	private String namespace;
	private String chater;
	private int messageId;

	public MessageData(String namespace, String chater, int messageId) {
		this.namespace = namespace;
		this.chater = chater;
		this.messageId = messageId;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getChater() {
		return chater;
	}

	public int getMessageId() {
		return messageId;
	}
}
