/*
 * Reads settings from a properties file and from command-line options, logs into a source and a
 * destination server, and reads the references held by the container named by packingList on the
 * source. Each reference of a handled type goes into a list exported from the source, and into a
 * second list only if an object of that name can be fetched from the destination. The second list
 * is written as a tab-separated text file and exported from the destination. The command line is
 * scanned twice: once to find the config file and again after loading it, so command-line values
 * override config values. All state lives in static fields shared across main, login and logout.
 */
package com.midanix;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.Container;
import com.zaldetra.arsys.api.MenuCriteria;
import com.zaldetra.arsys.api.PackingList;
import com.zaldetra.arsys.api.Reference;
import com.zaldetra.arsys.api.StructItemInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class ProdDefBackup {
	boolean shortMomentGone = false;

	static String intro = "Sample Software - http://software.example";
	static String app = "APLProdDefBackup";
	static String version = "1.1";
	static String configFile = "APLProdDefBackup.properties";

	/**
	 * Prefix for the three output files, e.g. the default gives APLProdDefBackup.SourceExport.def,
	 * APLProdDefBackup.ObjectList.txt and APLProdDefBackup.DestinationBackup.def.
	 */
	static String output = "APLProdDefBackup";
	static String sourceServer = "";
	static String destServer = "";
	static String sourceUser = "";
	static String destUser = "";
	/**
	 * Stays blank unless set; the value "PROMPT", in any letter case, makes main read the password
	 * from the console instead.
	 */
	static String sourcePW = "";
	static String destPW = "";
	static String packingList = "";
	/**
	 * Raw port text from the config file, parsed into sourceTCP after loading; an unparsable value
	 * leaves the port at 0.
	 */
	static String sourceTCPS = "";
	static String destTCPS = "";

	/**
	 * A port of 0 means no port was given; login prints the port only when it is above 0.
	 */
	static int sourceTCP = 0;
	static int destTCP = 0;

	/**
	 * Counts every reference of a handled type, whether or not it exists on the destination, so it
	 * is the "of N" total in the export message.
	 */
	static int objectCount = 0;

	/**
	 * Set by login, which exits on failure; logout uses both, so it must only run once both logins
	 * have finished.
	 */
	static ARServerUser sConn;
	static ARServerUser dConn;

	static Properties config = new Properties();

	public ProdDefBackup() {
	}

	public static void main(String[] args) throws Exception {

		System.out.println(intro);
		System.out.println(app + " " + version);

		int i = 0;

		// Parse arguments

		while (i < args.length && args[i].startsWith("-")) {
			// First pass reads only -c; any other option skips its following argument. With "-ss
			// srv -c my.props", "-ss" skips "srv", then "-c" takes "my.props". Scanning stops at
			// the first argument not starting with "-".
			String arg = args[i++];

			if (arg.equals("-c")) {
				if (i < args.length)
					configFile = args[i++];
			} else if (i < args.length)
				i++; // skip the value of options handled later
		}

		// A missing or unreadable file only prints a message, leaving the defaults for the command
		// line to fill in.
		try (FileInputStream in = new FileInputStream(configFile)) {
			config.load(in);
			// An absent key keeps the value blank, so the check below prints the usage.
			sourceServer = config.getProperty("sourceServer", "");
			sourceUser = config.getProperty("sourceUser", "");
			destServer = config.getProperty("destServer", "");
			destUser = config.getProperty("destUser", "");
			packingList = config.getProperty("packingList", "");

			// A blank password key leaves sourcePW as it was rather than overwriting it with an
			// empty string.
			if (config.getProperty("sourcePassword") != null
					&& !config.getProperty("sourcePassword").equals(""))
				sourcePW = config.getProperty("sourcePassword");

			if (config.getProperty("destPassword") != null
					&& !config.getProperty("destPassword").equals(""))
				destPW = config.getProperty("destPassword");

			if (config.getProperty("outputPrefix") != null
					&& !config.getProperty("outputPrefix").equals(""))
				output = config.getProperty("outputPrefix");

			if (config.getProperty("sourceTCP") != null
					&& !config.getProperty("sourceTCP").equals(""))
				sourceTCPS = config.getProperty("sourceTCP");

			if (config.getProperty("destTCP") != null
					&& !config.getProperty("destTCP").equals(""))
				destTCPS = config.getProperty("destTCP");
		} catch (IOException ioe) {
			System.out.println("Error opening config file:\n"
					+ ioe.getMessage());
			System.out.println("Continuing on to process command line parameters");
		}

		// A bad port here only prints a message; sourceTCP keeps 0, and the second pass can still
		// set it with -st.
		if (!sourceTCPS.equals("")) {
			try {
				sourceTCP = Integer.parseInt(sourceTCPS);
			} catch (Exception e) {
				System.out.println("Error, Source TCP port : '" + sourceTCPS
						+ "' is not a valid number, using port mapper");
			}
		}

		if (!destTCPS.equals("")) {
			try {
				destTCP = Integer.parseInt(destTCPS);
			} catch (Exception e) {
				System.out.println("Error, Destination TCP port : '"
						+ destTCPS + "' is not a valid number, using port mapper");
			}
		}

		// Second pass: each option takes the next argument as its value, overwriting anything from
		// the config file. A missing value calls giveSyntax, which exits.
		i = 0;
		while (i < args.length && args[i].startsWith("-")) {
			String arg = args[i++];
			if (arg.equals("-ss"))
				if (i < args.length)
					sourceServer = args[i++];
				else
					giveSyntax();
			else if (arg.equals("-ds"))
				if (i < args.length)
					destServer = args[i++];
				else
					giveSyntax();
			else if (arg.equals("-su"))
				if (i < args.length)
					sourceUser = args[i++];
				else
					giveSyntax();
			else if (arg.equals("-du"))
				if (i < args.length)
					destUser = args[i++];
				else
					giveSyntax();
			else if (arg.equals("-st"))
				if (i < args.length)
					try {
						// The index is advanced inside the call, so on a parse failure args[i - 1]
						// is the bad value that gets printed.
						sourceTCP = Integer.parseInt(args[i++]);
					} catch (NumberFormatException e) {
						sourceTCP = 0;
						System.out.println("Error, Source TCP port : '" + args[i - 1]
								+ "' is not a valid number, using port mapper");
					}
				else
					giveSyntax();
			else if (arg.equals("-dt"))
				if (i < args.length)
					try {
						destTCP = Integer.parseInt(args[i++]);
					} catch (NumberFormatException e) {
						destTCP = 0;
						System.out.println("Error, Destination TCP port : '" + args[i - 1]
								+ "' is not a valid number, using port mapper");
					}
				else
					giveSyntax();
			else if (arg.equals("-sp"))
				if (i < args.length)
					sourcePW = args[i++];
				else
					giveSyntax();
			else if (arg.equals("-dp"))
				if (i < args.length)
					destPW = args[i++];
				else
					giveSyntax();
			else if (arg.equals("-pl"))
				if (i < args.length)
					packingList = args[i++];
				else
					giveSyntax();
			else if (arg.equals("-o"))
				if (i < args.length)
					output = args[i++];
				else
					giveSyntax();
			else if (arg.equals("-c"))
				i++; // config file was already read above
		}

		// Server names, both user names and the packing list are required; a blank one prints
		// usage and exits. Passwords may stay blank.
		if (sourceServer.equalsIgnoreCase("")
				|| destServer.equalsIgnoreCase("")
				|| sourceUser.equalsIgnoreCase(""))
			giveSyntax();
		else {
			if (destUser.equalsIgnoreCase("") || packingList.equalsIgnoreCase(""))
				giveSyntax();
		}

		// All parms appear to have been passed, login

		if (sourcePW != null) {
			if (sourcePW.equalsIgnoreCase("PROMPT")) {
				System.out.println("Please provide password for " + sourceUser
						+ " on '" + sourceServer + "'");
				// The printing thread runs while readLine waits for the typed line, and is told to
				// stop right after the line is read.
				InputHider hideThread = new InputHider();
				hideThread.start();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						System.in));
				try {
					sourcePW = br.readLine();
				} catch (IOException ioe) {
					System.out.println("Error reading your password");
					System.exit(1);
				}
				hideThread.stopThread = true;
			}
		}
		// Returns only on success, since login exits the process on any error.
		sConn = login("source", sourceUser, sourcePW, sourceServer, sourceTCP);

		if (destPW != null) {
			if (destPW.equalsIgnoreCase("PROMPT")) {
				System.out.println("Please provide password for " + destUser
						+ " on '" + destServer + "'");
				InputHider hideThread = new InputHider();
				hideThread.start();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						System.in));
				try {
					destPW = br.readLine();
				} catch (IOException ioe) {
					System.out.println("Error reading your password");
					System.exit(1);
				}
				hideThread.stopThread = true;
			}
		}
		dConn = login("destination", destUser, destPW, destServer, destTCP);

		System.out.println("Beginning processing of Packing List: "
				+ packingList);

		// Starts empty; if the container lookup fails, logout(1) ends the process, so plRef is
		// used only after a successful lookup.
		List<Reference> plRef = new ArrayList<Reference>();
		PackingList pl = new PackingList();
		Container plContainer;
		try {
			plContainer = sConn.getContainer(packingList);
			plRef = plContainer.getReferences();
		} catch (ARException e) {
			System.out.println("Error getting source Packing List: "
					+ e.getMessage());
			logout(1);
		}

		if (plRef.size() > 0) {
			List<StructItemInfo> siiList = new ArrayList<StructItemInfo>();
			List<StructItemInfo> siisList = new ArrayList<StructItemInfo>();
			StructItemInfo sii;
			StructItemInfo siis;
			List<String> outputList = new ArrayList<String>();

			// Reference type codes map to StructItemInfo codes as 3→5, 4→9, 2→1, 5→6, 6→12, 7→8
			// and 8→17. Other types are skipped and not counted.
			for (Reference r : plRef) {

				String name = r.getName();

				sii = new StructItemInfo();
				siis = new StructItemInfo();

				switch (r.getReferenceType().toInt()) {
				case 3: // filter
					// Each handled reference is exported from the source, even if it is missing on
					// the destination.
					siis = new StructItemInfo(5, name);
					siisList.add(siis);

					// Attempt to retrieve the filter on the destination
					// If it exists, add it's definition to output list
					try {
						// Counted before the destination lookup, so failed lookups still add to
						// the total.
						objectCount++;
						// The returned object is ignored; only whether the call throws decides if
						// the name goes into the destination list and the object list text.
						dConn.getFilter(name);
						sii = new StructItemInfo(5,
								name);
						siiList.add(sii);
						outputList.add(name + "\tFilter");
					} catch (Exception e) {
						// We do nothing upon error of getting object on dest
						// so we can always export the correct PL definitions
						// even if object doesn't exist on dest yet
					}

					break;
				case 4: // escalation
					siis = new StructItemInfo(9,
							name);
					siisList.add(siis);

					try {
						objectCount++;
						dConn.getEscalation(name);
						sii = new StructItemInfo(
								9, name);
						siiList.add(sii);
						outputList.add(name + "\tEscalation");
					} catch (Exception e) {
						// We do nothing upon error of getting object on dest
						// so we can always export the correct PL definitions
						// even if object doesn't exist on dest yet
					}
					break;
				case 2: // form
					siis = new StructItemInfo(1, name);
					siisList.add(siis);

					try {
						objectCount++;
						dConn.getForm(name);
						sii = new StructItemInfo(1, name);
						siiList.add(sii);
						outputList.add(name + "\tForm");
					} catch (Exception e) {
						// We do nothing upon error of getting object on dest
						// so we can always export the correct PL definitions
						// even if object doesn't exist on dest yet
					}
					break;
				case 5: // active link
					siis = new StructItemInfo(
							6, name);
					siisList.add(siis);

					try {
						objectCount++;
						dConn.getActiveLink(name);
						sii = new StructItemInfo(
								6, name);
						siiList.add(sii);
						outputList.add(name + "\tActive Link");
					} catch (Exception e) {
						// We do nothing upon error of getting object on dest
						// so we can always export the correct PL definitions
						// even if object doesn't exist on dest yet
					}
					break;
				case 6: // container
					siis = new StructItemInfo(12,
							name);
					siisList.add(siis);

					try {
						objectCount++;
						dConn.getContainer(name);
						sii = new StructItemInfo(12,
								name);
						siiList.add(sii);
						outputList.add(name + "\tContainer");
					} catch (Exception e) {
						// We do nothing upon error of getting object on dest
						// so we can always export the correct PL definitions
						// even if object doesn't exist on dest yet
					}
					break;
				case 7: // menu
					siis = new StructItemInfo(8,
							name);
					siisList.add(siis);

					try {
						objectCount++;
						// The menu lookup needs criteria, set here to retrieve everything.
						MenuCriteria mc = new MenuCriteria();
						mc.setRetrieveAll(true);
						dConn.getMenu(name, mc);
						sii = new StructItemInfo(8,
								name);
						siiList.add(sii);
						outputList.add(name + "\tMenu");
					} catch (Exception e) {
						// We do nothing upon error of getting object on dest
						// so we can always export the correct PL definitions
						// even if object doesn't exist on dest yet
					}
					break;
				case 8: // image
					siis = new StructItemInfo(17, name);
					siisList.add(siis);

					try {
						objectCount++;
						dConn.getImage(name);
						sii = new StructItemInfo(17,
								name);
						siiList.add(sii);
						outputList.add(name + "\tImage");
					} catch (Exception e) {
						// We do nothing upon error of getting object on dest
						// so we can always export the correct PL definitions
						// even if object doesn't exist on dest yet
					}
					break;
				}

			}
			// Built from every handled reference and exported from the source connection.
			if (siisList.size() > 0) {
				System.out.println("Exporting " + siisList.size()
						+ " objects to " + output + ".SourceExport.def");
				sConn.exportDefToFile(siisList, false, output
						+ ".SourceExport.def", true);

			}
			// With 5 handled references of which 3 exist on the destination, this prints
			// "Exporting 3 of 5 objects".
			if (siiList.size() > 0) {
				System.out.println("Exporting " + siiList.size() + " of "
						+ objectCount + " objects to " + output
						+ ".DestinationBackup.def");

				// FileWriter replaces any existing file of this name. Each line holds the object
				// name, a tab and its kind, e.g. "MyForm\tForm".
				BufferedWriter writer = new BufferedWriter(
						new FileWriter(output + ".ObjectList.txt"));
				for (String s : outputList) {
					writer.write(s);
					writer.newLine();
				}
				writer.flush();
				writer.close();

				// Exports only the objects that were found on the destination, read through the
				// destination connection.
				dConn.exportDefToFile(siiList, false, output
						+ ".DestinationBackup.def", true);

			} else
				System.out
						.println("While source packing list has "
								+ objectCount
								+ " objects, none of them exist on the destination to export, not creating output file");
		} else
			System.out.println("Nothing in packing list to export");

		// Logs out both servers and ends the process with exit code 0.
		logout(0);
	}

	/**
	 * Prints the usage text and exits with code 1, so a caller never runs past this call.
	 */
	static void giveSyntax() {
		System.out
				.println("java -jar APLProdDefBackup.jar -ss <server> -su <user> -ds <server> -du <user> -pl <packinglist> [-o <outputprefix> -sp <password> -st <TCPPort> -dp <password> -dt <TCPPort>]");
		System.out.println("Required");
		System.out.println("-ss:\tThis is the source server to connect to");
		System.out
				.println("-su:\tUser used to connect to the source server");
		System.out
				.println("-ds:\tThis is the destination server to connect to");
		System.out
				.println("-du:\tUser used to connect to the destination server");
		System.out
				.println("-pl:\tThis is the packing list to export contents from destination server");
		System.out.println("Optional");

		System.out
				.println("-c:\t\tConfig file to use for configuration, if unspecified it uses APLProdDefBackup.properties");
		System.out
				.println("-o:\tThis is the output prefix that will be used. If left unspecified \"APLProdDefBackup\" will be used");
		System.out
				.println("-sp:\tPassword of the user being used to connect to source server");
		System.out
				.println("-st:\tTCPPort to connect to source server, uses port mapper if undefined");
		System.out
				.println("-dp:\tPassword of the user being used to connect to destination server");
		System.out
				.println("-dt:\tTCPPort to connect to destination server, uses port mapper if undefined");
		System.exit(1);
	}

	/**
	 * Builds a connection with an empty locale and the given port, then logs in and sets both
	 * overlay groups to "1". The port is printed only when above 0, and any exception prints the
	 * server name and message, then exits with code 1, so a returned connection is always logged
	 * in.
	 */
	static ARServerUser login(String type, String user, String pass,
			String server, int tcp) {

		String locale = "";
		ARServerUser conn = new ARServerUser(user, pass, locale, server, tcp);
		try {
			System.out.print("Connecting to " + type + " server '" + server
					+ "'");
			if (tcp > 0)
				System.out.println(" on port " + tcp);
			else
				System.out.println("");
			conn.login();

			conn.setDesignOverlayGroup("1");
			conn.setOverlayGroup("1");

		} catch (Exception e) {
			System.out
					.println("ERROR: While trying to log onto '"
							+ server
							+ "' the following error was received: "
							+ e.getMessage());
			System.exit(1);
		}
		return conn;
	}

	/**
	 * Logs out both connections, then exits with the given code. Both sConn and dConn must already
	 * be set.
	 */
	static void logout(int exitCode) {
		sConn.logout();
		dConn.logout();

		System.exit(exitCode);
	}

}
