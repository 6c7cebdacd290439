package com.midanix;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class APLGroup
{
	private String name = "";
	private Map<String, Integer> floatLicMaxMap = new TreeMap<String, Integer>();
	private Map<String, Integer> floatLicCurrentMap = new TreeMap<String, Integer>();

	/**
	 * Tracks the server pool under the key "AR Server" and resets its current count to 0.
	 */
	public void setMax(int max)
	{
		floatLicMaxMap.put("AR Server", max);
		floatLicCurrentMap.put("AR Server", 0);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setAppFloatLic(String appFloatLic)
	{
		String[] tokens = appFloatLic.split(";");

		if (tokens != null)
			for (String app : tokens)
			{
				// looks like "Service Desk User Floating : 10", we want to be able to find by "Service Desk"
				int lastColon = app.lastIndexOf(":");

				// Skips tokens with no colon, or with a colon first, since they would give an
				// empty name.
				if (lastColon > 0)
				{
					// For example, "Service Desk User Floating : 10" is stored under "Service
					// Desk".
					String appName = app.substring(0, lastColon).replace(" User Floating", "").trim();
					int maxLic = 0;

					try
					{
						maxLic = Integer.parseInt(app.substring(lastColon + 1).trim());
					}
					catch (Exception e)
					{
						// could not parse integer, just let it be 0
						System.err.println("Error parsing string: " + app);
					}

					// A name seen again overwrites its limit and resets its current count to 0.
					floatLicMaxMap.put(appName, maxLic);
					floatLicCurrentMap.put(appName, 0);
				}
			}
	}

	// method to get an array of floating license names we are tracking
	public List<String> getFloatLicNames()
	{
		// The names come out in sorted order because the map is a TreeMap.
		List<String> appList = new ArrayList<String>();

		for (String app : floatLicMaxMap.keySet())
			appList.add(app);

		return appList;
	}

	/**
	 * Returns null for a name not being tracked.
	 */
	public Integer getFloatLicMax(String app)
	{
		return floatLicMaxMap.get(app);
	}

	public Integer getFloatLicCurrent(String app)
	{
		return floatLicCurrentMap.get(app);
	}

	/**
	 * An untracked name starts at 0, but it still never appears in getFloatLicNames().
	 */
	public void incrementFloatCount(String app)
	{
		Integer count = floatLicCurrentMap.get(app);
		if (count == null)
			count = 0;

		count++;
		floatLicCurrentMap.put(app, count);
	}
}
