package com.midanix;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Per-application tallies built from a map of users keyed by user name, so each name counts once
 * however many licenses or servers it appeared on.
 */
public class APLAppCounts {

	/**
	 * Stores final values summary for an application
	 *
	 */

	// The total combined count
	private int combined   = 0;
	// The total active count
	private int active     = 0;
	// User counts of specific license types
	private int fixed      = 0;
	private int floatR     = 0;
	private int floatW     = 0;
	private int read       = 0;

	// Store APLUser objects, so we can dedup the users by name
	private Map<String, APLUser> userMap = new HashMap<String, APLUser>();

	/**
	 * calculate()
	 *
	 * This method calculates users by type to be reported on
	 *
	 */

	public void calculate() {

		int curActive = 0;
		// The combined count is the number of distinct user names in the map.
		this.combined = userMap.size();
		// The per-type totals are counted afresh on each call.
		this.fixed = this.floatW = this.floatR = this.read = 0;

		for (Iterator iterator = userMap.values().iterator(); iterator.hasNext();) {
			APLUser aplUser = (APLUser) iterator.next();
			// Last access is in epoch seconds and the active window is in hours; with -a 2, a user
			// seen within the last 7200 seconds counts as active.
			if ((System.currentTimeMillis() / 1000L) - aplUser.getLastAccess().getValue() < (APLUserCount.active * 3600)) {
				curActive++;
			}
			String curLicType = aplUser.getLicenseType();
			// Types other than the four recognised strings, such as "Unknown", add to combined but
			// to no per-type total.
			if (curLicType != null && !curLicType.equals("")) {
				if (curLicType.equals("Fixed")) {
					this.fixed++;
				} else if (curLicType.equals("Floating")) {
					this.floatW++;
				} else if (curLicType.equals("Read (Floating)")) {
					this.floatR++;
				} else if (curLicType.equals("Restricted Read") || curLicType.equals("Read")) {
					this.read++;
				}
			}
		}
		// Active only rises, keeping the highest value seen across calls.
		if (curActive > this.active) {
			this.active = curActive;
		}
	}

	public int getCombined() {
		return combined;
	}

	public int getActive() {
		return active;
	}

	public int getFixed() {
		return fixed;
	}

	public int getFloatR() {
		return floatR;
	}

	public int getFloatW() {
		return floatW;
	}

	public int getRead() {
		return read;
	}

	public Map<String, APLUser> getUserMap() {
		return userMap;
	}

	public void setUserMap(Map<String, APLUser> userMap) {
		this.userMap = userMap;
	}

}
