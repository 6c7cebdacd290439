package com.midanix;

import com.zaldetra.arsys.api.ARServerUser;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;

public class ServerVersions {
	static String intro = "Example Utilities - http://utilities.example";
	static String app = "APLServerVersions";
	static String version = "1.0";

	/**
	 * Tool to check BMC Remedy AR System Server Versions in a given environment.
	 */
	public static void main(String[] args) throws Exception {
		// A banner of the current timestamp, the intro line, and the app name with its version is
		// printed before any configuration is read.
		System.out.println(new Date());
		System.out.println(intro);
		System.out.println(app + " v" + version);
		System.out.println();
		
		String configFileName = "APLServerVersions.properties";
		
		int i = 0;
		// Only leading arguments that start with "-" are scanned, and the first other argument
		// ends the loop; unknown options are skipped, and a final "-c" with no value keeps the
		// default file name.
		while (i < args.length && args[i].startsWith("-")) {
			String arg = args[i++];
			if (arg.equals("-c"))
				if (i < args.length) {
					configFileName = args[i++];
				}		  
		}
		
		BufferedReader input = null;
		try {
			input = new BufferedReader(new FileReader(configFileName));
			String line = null;
			try {
				// Each line is a "#" comment, "server:port", a bare server name, or blank
				while ((line = input.readLine()) != null) {			
					// Because index must be above 0, a line such as ":8080" has its colon at index
					// 0 and falls through to the bare-host branch, with ":8080" as the host and
					// port "0".
					int index = line.indexOf(':');
					if (line.startsWith("#")) { 
						// Comment lines are echoed without their "#", so they appear as headings
						// in the output.
						line = line.substring(1).trim();
						System.out.println(line);						
					}
					else if (index > 0) {
						String host = line.substring(0, index).trim();
						String port = line.substring(index + 1).trim();
						if ((host != null) && (port != null)) {
							loginApp(host, port);
						}
					} else if (!line.isEmpty()) {
						String host = line.trim();
						String port = "0";
						loginApp(host, port);						
					} else if (line.isEmpty()) {
						// Blank input lines become blank output lines, keeping the file's
						// grouping.
						System.out.println();
					}
				}
			} catch (IOException e) {
				System.out.println("Error loading " + configFileName + " file");
				System.out.println(e.getMessage());
				System.exit(1);
			}
		} catch (FileNotFoundException e) {
			System.out.println("Error loading " + configFileName + " file");
			System.out.println(e.getMessage());
			System.exit(1);
		} finally {
			try {
				input.close();
			} catch (IOException e) {
			}
		}
	}
	
	static void loginApp(String host, String port) {
		int portInt = 0;
		try {
			// A port that fails to parse, such as "abc", leaves portInt at 0 without any message.
			portInt = Integer.valueOf(port);
		} catch (Exception e) {
		}
		
		long start = System.currentTimeMillis();
		ARServerUser conn = new ARServerUser("Bogus", "", "", host, portInt);
		String serverVersion = conn.getServerVersion();
		
		long end = System.currentTimeMillis();
		
		// Integer division truncates, so a 1999 ms check reports 1 second.
		long seconds = (end - start) / 1000;
		
		if (serverVersion == null) serverVersion = "Error connecting";
		System.out.println(host + " (" + portInt + "): " + serverVersion + ": " + seconds + " seconds to check");
		conn.logout();
	}
}
