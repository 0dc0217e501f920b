/*
 * Filters the app's IM broadcasts for a subclass: onReceive drops intents without a MessageData
 * extra, then those outside the receiver's namespace or peer, and hands the rest to dealMessage.
 */
package com.jalrarix.im.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalrarix.im.client.dto.MessageData;

import java.io.Serializable;

/**
 * Receives the IM broadcasts and passes on those matching getNamespace() ("rick:message:all"
 * takes every one) and getChater() (empty takes every peer).
 */
public abstract class MessageReceiver extends BroadcastReceiver {

	public static final String EXTRA_MESSAGE_DATA = "MESSAGE_DATA";

	public abstract String getChater();

	public abstract String getNamespace();

	public abstract void dealMessage(MessageData messageData);

	@Override
	public void onReceive(Context context, Intent intent) {
		Serializable extra = intent.getSerializableExtra(EXTRA_MESSAGE_DATA);
		if (!(extra instanceof MessageData)) {
			return;
		}
		MessageData data = (MessageData) extra;
		String namespace = getNamespace();
		if (!MessageData.NAMESPACE_ALL.equals(namespace) && !TextUtils.equals(namespace, data.getNamespace())) {
			return;
		}
		String chater = getChater();
		// An event with an empty peer, such as the history event, reaches only receivers whose
		// getChater() is empty.
		if (!TextUtils.isEmpty(chater) && !chater.equals(data.getChater())) {
			return;
		}
		dealMessage(data);
	}
}
