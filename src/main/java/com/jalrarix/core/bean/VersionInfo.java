/*
 * Filled by matching field names, so renaming a field breaks its link to the JSON member of that
 * name.
 */
package com.jalrarix.core.bean;

/**
 * Reply of the version check: {"version":"1.2","url":"http://.../app.apk","description":"..."}.
 */
@SuppressWarnings("serial")
public class VersionInfo extends BaseBean {

	private String version;
	private String url;
	private String description;

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public String getDescription() {
		return description;
	}
}
