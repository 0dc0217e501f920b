/*
 * Hands a url to whichever app handles ACTION_VIEW for it.
 */
package com.jalrarix.bdecoration.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class IntentRedirect {

	/**
	 * Opens a link a web page asked for in the app that views it; an empty url does nothing.
	 */
	public static void infoLink(String url, Context context) {
		if (TextUtils.isEmpty(url))
			return;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
