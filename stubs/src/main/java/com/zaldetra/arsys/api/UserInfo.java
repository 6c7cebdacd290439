// Stand-in for the AR client API (this is not the vendor library): a user with the licences the server granted. The stand-in also keeps
// the password and the administrator flag here.
package com.zaldetra.arsys.api;

import java.util.ArrayList;
import java.util.List;

public class UserInfo {
	private String userName;
	private String password = "";
	private boolean administrator;
	private Timestamp lastAccessTime = new Timestamp();
	private List<UserLicenseInfo> licenseInfo = new ArrayList<UserLicenseInfo>();

	public String getUserName() {
		return userName;
	}

	public Timestamp getLastAccessTime() {
		return lastAccessTime;
	}

	public List<UserLicenseInfo> getLicenseInfo() {
		return licenseInfo;
	}

	String getPassword() {
		return password;
	}

	boolean isAdministrator() {
		return administrator;
	}
}
