/*
 * Holds one server's name, an optional TCP port and a user total; the two constructors differ only
 * in whether the port is given.
 */
package com.midanix;

public class APLServer
{
	private String serverName = "";

	// will be 0 if none
	private int tcpPort = 0;
	/**
	 * Stays 0 until setTotalUsers is called; nothing here computes it.
	 */
	private int totalUsers = 0;

	public APLServer(String serverName)
	{
		this.serverName = serverName;
	}

	public APLServer(String serverName, int tcpPort)
	{
		this.serverName = serverName;
		this.tcpPort = tcpPort;
	}

	public String getServerName()
	{
		return serverName;
	}

	public void setServerName(String serverName)
	{
		this.serverName = serverName;
	}

	public int getTotalUsers()
	{
		return totalUsers;
	}

	public void setTotalUsers(int totalUsers)
	{
		this.totalUsers = totalUsers;
	}

	public int getTcpPort()
	{
		return tcpPort;
	}

	public void setTcpPort(int tcpPort)
	{
		this.tcpPort = tcpPort;
	}
}
