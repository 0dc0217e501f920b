package com.jalrarix.im.client;

/**
 * Settings the app hands to {@link IMManager#init}.
 */
public class IMConfiguration {

	private String defaultReceiverActivity;
	private String callbackBroadcastAction;
	private String heartbeatBroadcastAction;
	private String appName;
	private int appIcon;
	private String appKey;
	private String imHost;
	private int imPort;
	private String uploadUrl;
	private String homeActivity;

	public IMConfiguration(String defaultReceiverActivity, String callbackBroadcastAction, String heartbeatBroadcastAction,
			String appName, int appIcon, String appKey, String imHost, int imPort, String uploadUrl, String homeActivity) {
		this.defaultReceiverActivity = defaultReceiverActivity;
		this.callbackBroadcastAction = callbackBroadcastAction;
		this.heartbeatBroadcastAction = heartbeatBroadcastAction;
		this.appName = appName;
		this.appIcon = appIcon;
		this.appKey = appKey;
		this.imHost = imHost;
		this.imPort = imPort;
		this.uploadUrl = uploadUrl;
		this.homeActivity = homeActivity;
	}

	public String getDefaultReceiverActivity() {
		return defaultReceiverActivity;
	}

	public String getCallbackBroadcastAction() {
		return callbackBroadcastAction;
	}

	public String getHeartbeatBroadcastAction() {
		return heartbeatBroadcastAction;
	}

	public String getAppName() {
		return appName;
	}

	public int getAppIcon() {
		return appIcon;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getImHost() {
		return imHost;
	}

	public int getImPort() {
		return imPort;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public String getHomeActivity() {
		return homeActivity;
	}
}
