/*
 * Holds one user's name, float pool, license type and last access time; APLAppCounts.calculate
 * sorts users by license type and judges activity from last access.
 */
package com.midanix;

import com.zaldetra.arsys.api.Timestamp;

public class APLUser
{
	private String userName = "";
	private String floatPool = "";
	private String licenseType = "";
	/**
	 * calculate treats getValue() as epoch seconds, subtracting it from the current time in
	 * seconds.
	 */
	private Timestamp lastAccess = new Timestamp();

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getFloatPool()
	{
		return floatPool;
	}

	public void setFloatPool(String floatPool)
	{
		this.floatPool = floatPool;
	}

	public String getLicenseType()
	{
		return licenseType;
	}

	public void setLicenseType(String licenseType)
	{
		this.licenseType = licenseType;
	}

	public Timestamp getLastAccess()
	{
		return lastAccess;
	}

	public void setLastAccess(Timestamp lastAccess)
	{
		this.lastAccess = lastAccess;
	}
}
