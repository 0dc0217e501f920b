package com.jalrarix.im.client;

/**
 * An IM login: the XMPP local part ("uid|role") and its password.
 */
public class IMAccount {

	private String username;
	private String password;

	public IMAccount(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
