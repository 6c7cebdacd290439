package com.midanix;

import java.util.HashMap;
import java.util.Map;

public class APLAppCounts
{
	// counts
	private int combined = 0;
	private int active = 0;

	private int fixed = 0;
	private int floatR = 0;
	private int floatW = 0;
	private int read = 0;

	// user map
	private Map<String, APLUser> userMap = new HashMap<String, APLUser>();

	/**
	 * Recounts from userMap; combined and the license counters are replaced each call.
	 */
	public void calculate()
	{
		this.combined = userMap.size();
		fixed = floatW = floatR = read = 0;

		// The active field is only ever raised, so getActive() returns the highest count seen
		// across calls.
		int curActive = 0;
		for (APLUser user : userMap.values())
		{
			// calculate if user is active
			if (((System.currentTimeMillis() / 1000) - user.getLastAccess().getValue()) < APLUserCount.getActive() * 3600)
				curActive++;

			// count licensing type
			String licenseType = user.getLicenseType();
			if (licenseType != null && !licenseType.equals(""))
			{
				// Matches are exact and case-sensitive; any other type adds to no counter.
				if (licenseType.equals("Fixed"))
					fixed++;

				else if (licenseType.equals("Floating"))
					floatW++;

				else if (licenseType.equals("Read (Floating)"))
					floatR++;

				else if (licenseType.equals("Restricted Read") || licenseType.equals("Read"))
					read++;
			}
		}

		// then set active
		if (curActive > this.active)
			this.active = curActive;
	}

	public int getCombined()
	{
		return combined;
	}

	public int getActive()
	{
		return active;
	}

	public int getFixed()
	{
		return fixed;
	}

	public int getFloatR()
	{
		return floatR;
	}

	public int getFloatW()
	{
		return floatW;
	}

	public int getRead()
	{
		return read;
	}

	public Map<String, APLUser> getUserMap()
	{
		return userMap;
	}

	public void setUserMap(Map<String, APLUser> userMap)
	{
		this.userMap = userMap;
	}
}
