package com.midanix;

import com.zaldetra.arsys.api.ARServerUser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import org.apache.log4j.Logger;

//this thread performs one check of the AR System server or the midtier url
//and reports the result back to the Daemon, which brings the status online
//or counts the failure

public class ServerCheckThread extends Thread {
	private static Logger logger = Logger.getLogger(Daemon.class);
	private ARServerUser conn = null;
	private String url = null, user = null, pass = null;

	//check the AR System server: log in and read from the monitor form
	public ServerCheckThread(ARServerUser conn){
		super("ServerCheckThread");
		this.conn = conn;
	}

	//check the midtier url, with basic authentication when a user is given
	public ServerCheckThread(String url, String user, String pass){
		super("ServerCheckThread");
		this.url = url;
		this.user = user;
		this.pass = pass;
	}

	@Override
	public void run() {
		long startTime = System.currentTimeMillis() / 1000;
		Daemon.onlineStartCheck = startTime;
		try {
			if (conn != null) {
				conn.login();
				conn.getListEntryObjects(Daemon.serviceForm, null, 0, 1, null, null, false, null);
				conn.logout();
			} else {
				HttpURLConnection http = (HttpURLConnection) new URL(Daemon.encodeURL(url)).openConnection();
				if (user != null && !user.isEmpty())
					http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + pass).getBytes("UTF-8")));
				int responseCode = http.getResponseCode();
				http.disconnect();
				if (responseCode >= 400)
					throw new Exception("HTTP response code " + responseCode + " from " + url);
			}
			long totalTime = System.currentTimeMillis() / 1000 - startTime;
			logger.info("Server Online (" + Daemon.monitorValue + "): " + totalTime + " second(s) to check");
			Daemon.downCount = 0;
			Daemon.changeStatus(true, "Server check succeeded in " + totalTime + " second(s)");
		} catch (Exception e) {
			if (conn != null)
				conn.logout();
			Daemon.fail(e.getMessage(), startTime);
		} finally {
			Daemon.checkStarted = false;
		}
	}
}
