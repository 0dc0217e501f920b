// Stand-in for the WeChat SDK's IWXAPI: sends nothing, keeps the registered app id and every request it was sent.
package com.tencent.mm.sdk.openapi;

import java.util.ArrayList;
import java.util.List;

/**
 * sendReq sends nothing and always returns true, unlike the SDK's.
 */
public class IWXAPI {
	public boolean registerResult = true;
	public String appId;
	public final List<SendMessageToWX.Req> sent = new ArrayList<SendMessageToWX.Req>();

	public boolean registerApp(String appId) {
		this.appId = appId;
		return registerResult;
	}

	public boolean sendReq(SendMessageToWX.Req req) {
		sent.add(req);
		return true;
	}
}
