// Stand-in for the AR client API (this is not the vendor library): one licence of a user.
package com.zaldetra.arsys.api;

public class UserLicenseInfo {
	private int licenseType;
	private int currentLicenseType;
	private int licensePool;
	private String appLicenseDescriptor = "";
	private int licenseTag;

	public int getLicenseType() {
		return licenseType;
	}

	public int getCurrentLicenseType() {
		return currentLicenseType;
	}

	public int getLicensePool() {
		return licensePool;
	}

	public String getAppLicenseDescriptor() {
		return appLicenseDescriptor;
	}

	public int getLicenseTag() {
		return licenseTag;
	}

	@Override
	public String toString() {
		return "UserLicenseInfo[type=" + licenseType + ", currentType=" + currentLicenseType + ", pool=" + licensePool
				+ ", application=" + appLicenseDescriptor + ", tag=" + licenseTag + "]";
	}
}
