package com.midanix;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers a server's basic authentication request with a table's user and password.
 */
public class BasicAuthenticator extends Authenticator {
	private String user;
	private String pass;

	public BasicAuthenticator(String user, String pass) {
		this.user = user;
		this.pass = pass;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, pass == null ? new char[0] : pass.toCharArray());
	}
}
