/*
 * Counts licensed users across one or more Remedy-style AR servers and prints per-application
 * license totals in one of four formats. The main method parses flags into static fields and
 * registers servers through manageServerName and individualServer, optionally expanding a server
 * group. It then logs into each server in turn and merges every user's qualifying licenses into
 * appMap, keyed by application, and floating pools into groupMap. All collection finishes before
 * any output, and loadFloatPoolGroups must run while conn is still logged in. The detail, Splunk,
 * CSV and default formats are exclusive and checked in that order, each returning once written.
 */
package com.midanix;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.Form;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.SortInfo;
import com.zaldetra.arsys.api.Timestamp;
import com.zaldetra.arsys.api.UserInfo;
import com.zaldetra.arsys.api.UserLicenseInfo;
import com.zaldetra.arsys.api.Value;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class APLUserCount {
	
	/**
	 * Hours window given by -a for counting a user as active; stays 1 when the flag is absent.
	 */
	private static int active=1;
	/**
	 * Length of the longest server name reached in the collection loop, used as the column width
	 * for padding the default report.
	 */
	private static int maxServerNameLength=0;
	private static String app="APLUserCount";
	/**
	 * Per-application counts keyed by license descriptor; a TreeMap, so every report lists
	 * applications in name order.
	 */
	private static Map<String,APLAppCounts> appMap = new TreeMap<String,APLAppCounts>();
	private static ARServerUser conn;
	private static boolean csv=false;
	private static boolean splunk=false;
	private static boolean detail=false;
	private static boolean serverGroup=false;
	/**
	 * Floating pool groups keyed by pool ID, filled lazily as floating users are found and named
	 * by loadFloatPoolGroups.
	 */
	private static Map<Integer,APLGroup> groupMap = new TreeMap<Integer, APLGroup>();
	private static String intro = "Sample Tools - http://tools.example";
	private static final String log4jFile = "log4j.properties";
	private static Logger loggerOutput = Logger.getLogger("com.midanix.APLUserCountOutput");
	private static Logger loggerSystem = Logger.getLogger("com.midanix.APLUserCountSystem");
	/**
	 * Builds the "Server List: a,b" line printed at the top of every report, one entry per
	 * distinct server.
	 */
	private static StringBuilder overallSB = new StringBuilder();
	/**
	 * Insertion order is kept so server totals print, and CSV columns appear, in the order servers
	 * were registered.
	 */
	private static Map<String,APLServer> serverMap = new LinkedHashMap<String,APLServer>();
	/**
	 * The locale stays empty and is passed as-is to every connection.
	 */
	private static String user="", pass="", locale="", specifiedApp=null, dateFormat="yyyy-MM-dd HH:mm:ss";
	private static String version="5.1";
	
	/**
	 * Returns enough spaces to pad a label of the given length to maxServerNameLength, or an empty
	 * string when the label is already as long. For example, with a longest name of 10,
	 * extraSpaces(6) gives 4 spaces.
	 */
	static String extraSpaces(int length) {
		String extra="";
		int extraSpacesNeeded = maxServerNameLength - length;
		for(int i=0;i<extraSpacesNeeded;i++) {
			extra += " ";
		}
		return extra;
	}
	
	/**
	 * Exposes the -a hours window as parsed.
	 */
	public static int getActive() {
		return active;
	}
	
	/**
	 * Prints usage and ends the process with status 1; main calls it when there are no arguments
	 * or a flag lacks its value.
	 */
	static void giveSyntax() {
		System.out.println("java -jar ARUserCount.jar -x ServerName[:2020] -u Demo [-a 1 -csv -d -df \"yyyy-MM-dd HH:mm:ss\" -p password -sa \"BMC:Asset Mgmt\" -sg -splunk -v]");
		System.out.println("Required");
		System.out.println("-x:\tThis is the primary server to connect to");
		System.out.println("-u:\tUser used to connect to the servers");
		System.out.println("Optional");
		System.out.println("-a:\tNumber of hours to count someone as Active within, defaults to 1 if not specified");
		System.out.println("-csv:\tProvides alternate display for use in scripting");
		System.out.println("\tWith csv output, you can specify which Application you want to provide output for (i.e. -sa \"BMC:Change Mgmt\", if not specified, it defaults to \"AR Server\"");
		System.out.println("\tColumn headers are Date/Time, [Total for each node specified to connect to], [If multiple, number of Unique users,] Active, Fixed, Float(W), Float(R), Read");
		System.out.println("\tYou can just put these headings at the the top of your output log");
		System.out.println("-d:\tProvides debug output as collected from the servers for Users and license details");
		System.out.println("-df:\tAllows you to specify the output format of the date, it defaults to yyyy-MM-dd HH:mm:ss");
		System.out.println("-p:\tPassword of the user being used to connect");
		System.out.println("-sa:\tIf you want details on a specific application, specify that app here and the stats will be produced for it, otherwise the report will be for AR System");
		System.out.println("-sg:\tIf specified, it uses the server specified in -x and gets a list of the servers in the group from there and gets the stats for all servers in the group");
		System.out.println("-splunk:\tProvides alternate display for use with Splunk");
		System.out.println("-v:\tVerbose, this provides details of all users and their licenses instead of just counts");
		System.exit(1);
	}
	
	/**
	 * Registers one "name" or "name:port" entry in serverMap. With a port, "Srv1:2020" becomes
	 * name "srv1" and port 2020; without one, the name is kept as typed and the port is 0. A
	 * non-numeric port throws NumberFormatException.
	 */
	static void individualServer(String server) {
		String serverName=server;
		int tcpPort=0;
		if(server.contains(":")) {
			String tokens[] = server.split(":");
			serverName = tokens[0].toLowerCase();
			tcpPort = Integer.valueOf(tokens[1]);
		}
		// A name already present is ignored, so repeated -x values or group members that are also
		// listed directly are contacted only once.
		if(!serverMap.containsKey(serverName)) {
			if(overallSB.toString().isEmpty()) {
				overallSB.append("Server List: ");
			} else {
				overallSB.append(",");
			}
			overallSB.append(serverName);
			APLServer aplServer = new APLServer(serverName,tcpPort);
			serverMap.put(serverName, aplServer);		
		}
	}

	/**
	 * Fills in groups whose name is still null or empty by reading the Group form through the
	 * current connection, so it needs conn to be logged in. A group that fails or returns other
	 * than one record keeps an empty name and is retried on the next call.
	 */
	static void loadFloatPoolGroups() {
		// Load name, maximum and app license of each Float Pool group not loaded yet
		for(Integer groupID:groupMap.keySet()) {
			APLGroup aplGroup = groupMap.get(groupID);
			if(aplGroup==null) {
				aplGroup = new APLGroup();
			}
			String curGroupName=aplGroup.getName();
			if(curGroupName==null || curGroupName.equals("")) {
				String groupForm="Group";
				// Matches the group record by its ID field; for pool 7 the qualification is "'106'
				// = 7".
				String qualS = "'106' = " + groupID;
				QualifierInfo qual=null;
				try {
					qual = conn.parseQualification(groupForm, qualS);
				} catch (ARException e) {
					loggerSystem.error("Error parsing Group form Qualification for group '" + groupID+"'");
					loggerSystem.error(e.getMessage());
					continue;
				}
				int fidGroupName=105;
				int fidGroupMax=115;
				int fidAppLic=139;
				int [] fieldIDs = {fidGroupName,fidGroupMax,fidAppLic};
				List<Entry> groupRecordList = null;
				try {
					groupRecordList = conn.getListEntryObjects(groupForm, qual, 0, 0, null, fieldIDs, false, null);
				} catch (ARException e) {
					loggerSystem.error("Error getting Group records for Float Group analysis");
					loggerSystem.error(e.getMessage());
					continue;
				}
				// Zero or several matches leave the group unnamed rather than picking one
				// arbitrarily.
				if(groupRecordList.size()!=1) {
					loggerSystem.error("Pulling '"+groupForm+"' records for group ID '"+groupID+"' pulled "+groupRecordList.size()+" , was expecting 1. Please correct data in your system and retry");
					continue;
				}
				for(Entry entry:groupRecordList) {
					//Group name
					aplGroup.setName(entry.get(fidGroupName).toString());
					aplGroup.setMax(entry.get(fidGroupMax).getIntValue());
					Value appFloatLicValue = entry.get(fidAppLic);
					if(appFloatLicValue!=null) {
						// The application float license is only recorded when the field holds
						// text; otherwise the group keeps whatever it had.
						if(appFloatLicValue.getDataType()==DataType.CHAR) {
							aplGroup.setAppFloatLic(appFloatLicValue.toString());
						}
					}
				}
				groupMap.put(groupID, aplGroup);
			}
		}
	}
	
	/**
	 * Parsing stops at the first argument that does not start with "-", and unrecognised flags are
	 * skipped without error; "-cl" is accepted as an alias for "-csv".
	 */
	public static void main(String args[]) {
		PropertyConfigurator.configure(log4jFile);
		int counter=0;
		String server="";
		if(args.length==0) {
			giveSyntax();
		}
		while (counter < args.length && args[counter].startsWith("-")) {
			String arg = args[counter++];
			if (arg.equals("-a")) {
				if(counter<args.length) {
					active=Integer.parseInt(args[counter++]);
				} else {
					giveSyntax();
				}
			} else if (arg.equals("-cl") || arg.equals("-csv")) {
				csv=true;
			} else if (arg.equals("-d")) {
				loggerOutput.setLevel(Level.DEBUG);
			} else if (arg.equals("-df")) {
				if(counter<args.length) {
					dateFormat=args[counter++];
				} else {
					giveSyntax();
				}
			} else if (arg.equals("-p")) {
				if(counter<args.length) {
					pass=args[counter++];
				} else {
					giveSyntax();
				}
			} else if(arg.equals("-sa")) {
				if(counter<args.length) {
					specifiedApp=args[counter++];
				} else {
					giveSyntax();
				}
			} else if (arg.equals("-sg")) {
				serverGroup=true;
			} else if (arg.equals("-splunk")) {
				splunk=true;
			} else if (arg.equals("-u")) {
				if(counter<args.length) {
					user=args[counter++];
				} else {
					giveSyntax();
				}
			} else if (arg.equals("-v")) {
				detail=true;
			} else if (arg.equals("-x")) {
				if(counter<args.length) {
					// A comma-separated value registers several servers at once, for example
					// "a:2020,b:2020".
					manageServerName(args[counter++]);
				} else {
					giveSyntax();
				}
			}
		}
		// Group expansion only walks the servers named with -x; servers it adds are not themselves
		// expanded, since the loop runs over a snapshot.
		if(serverGroup) {
			// Iterate over a copy, since individualServer adds to serverMap
			for(APLServer aplServer:new ArrayList<APLServer>(serverMap.values())) {
				// each pass grabs the list of servers out of the server group and adds them to the serverMap
				server=aplServer.getServerName();
				int tcpPort=aplServer.getTcpPort();
				// Each server gets a fresh connection in the shared conn field, with the same
				// user, password and locale.
				conn = new ARServerUser(user, pass, locale, server, tcpPort);
				// Get the list of servers in the group and send them to individualServer
				try {
					conn.login();
				} catch (ARException e) {
					loggerSystem.error("Unable to connect to server '" + server+"'");
					loggerSystem.error(e.getMessage());
					continue;
				}
				try {
					String groupRankForm = "AR System Server Group Operation Ranking";
					int fidGroupRankServerName=732;
					int[] fields = {fidGroupRankServerName};
					// If exactly one form comes back, its name replaces the default ranking form
					// name; zero or several keep the default.
					List<Form> formList = conn.getListFormObjects(0L, 1025, null, fields, null);
					if(formList!=null && formList.size()>0) {
						if(formList.size()==1) {
							// We found the single form we expect for this
							groupRankForm = formList.get(0).getName();
						}
					}
					// "1=1" matches every ranking record, so every listed server is returned.
					String qualS = "1=1";
					// Sort ascending on the server name field
					SortInfo si = new SortInfo(fidGroupRankServerName,1);
					List<SortInfo> sil = new ArrayList<SortInfo>();
					sil.add(si);
					QualifierInfo qual = conn.parseQualification(groupRankForm, qualS);
					List<Entry> entryList = conn.getListEntryObjects(groupRankForm, qual, 0, 0, sil, fields, false, null);
					for(Entry entry:entryList) {
						// Group members inherit the port of the server used to look them up.
						String curServer=entry.get(fidGroupRankServerName).toString()+":"+tcpPort;
						individualServer(curServer);		
					}
				} catch (ARException e) {
					loggerSystem.error("Error processing Server Group Ranking Form: "+e.getMessage()+"\nContinuing processing");
				}
				conn.logout();
			}
		}
		// Collection pass: every registered server is queried in turn, and a server that cannot be
		// logged into or listed is skipped with an error logged.
		for(APLServer aplServer:serverMap.values()) {
			server=aplServer.getServerName();
			int tcpPort=aplServer.getTcpPort();
			int serverNameLength=server.length();
			// Updated before login, so the width also covers servers that later fail.
			if(serverNameLength>maxServerNameLength) {
				maxServerNameLength=serverNameLength;
			}
			int totalUsers;
			conn = new ARServerUser(user, pass, locale, server, tcpPort);
			List<UserInfo> userList=null;
			try {
				conn.login();
			} catch (ARException e) {
				loggerSystem.error("Unable to connect to server '" + server+"'");
				loggerSystem.error(e.getMessage());
				continue;
			}
			// The user count stored here is the raw size of the server's user list, before any
			// license filtering.
			try {
				userList = conn.getListUser();
				totalUsers = userList.size();
				aplServer.setTotalUsers(totalUsers);
			} catch (ARException e) {
				loggerSystem.error("Error getting User List for server '"+server+"'");
				loggerSystem.error(e.getMessage());
				conn.logout();
				continue;
			}
			loggerOutput.debug("DEBUG OUTPUT for server "+server);
			// A user holding several licenses contributes one merge step per license, each filed
			// under that license's application.
			for(UserInfo curUserInfo:userList) {
				Timestamp curLastAccess=curUserInfo.getLastAccessTime();
				List<UserLicenseInfo> curUserLicenseInfoList = curUserInfo.getLicenseInfo();
				for(UserLicenseInfo curUserLicenseInfo:curUserLicenseInfoList) {
					String curUserName=curUserInfo.getUserName();
					int curUserLicType=curUserLicenseInfo.getLicenseType();
					int curUserCurLicType=curUserLicenseInfo.getCurrentLicenseType();
					int curLicensePool=curUserLicenseInfo.getLicensePool();
					String curAppDescriptor=curUserLicenseInfo.getAppLicenseDescriptor();
					int curLicenseTag=curUserLicenseInfo.getLicenseTag();
					// Licenses with an empty application descriptor are filed under the base
					// server application "AR Server".
					if(curAppDescriptor.equals("")) {
						curAppDescriptor="AR Server";
					}
					String curLicenseTagS = "";
					/*
					 * 1 - Write
					 * 2 - Full Text
					 * 3 - Reserved 1
					 * 4 - App
					 * 5 - Bundled
					 */
					switch(curLicenseTag) {
						case 1:
							curLicenseTagS = "Write";
							break;
						case 2:
							curLicenseTagS = "Full Text";
							break;
						case 3:
							curLicenseTagS = "Reserved 1";
							break;
						case 4:
							curLicenseTagS = "App";
							break;
						case 5:
							curLicenseTagS = "Bundled";
							break;
						default:
							curLicenseTagS = "Unknown: "+curLicenseTag;
							break;
					}
					// Only Write, App and Bundled tags are counted; any other tag, including
					// unknown ones, is only logged at info level.
					if(curLicenseTagS.equals("Write") || curLicenseTagS.equalsIgnoreCase("App") || curLicenseTagS.equalsIgnoreCase("Bundled") ) {
						Map<String,APLUser> userMap=null;
						APLUser aplUser=null;
						
						// Counts and user maps are created on first use, and the whole chain is
						// stored back into appMap after the user is updated.
						APLAppCounts appCounts = appMap.get(curAppDescriptor);
						if(appCounts==null) {
							appCounts = new APLAppCounts();
						}
						userMap = appCounts.getUserMap();
						if(userMap==null) {
							userMap=new TreeMap<String,APLUser>();
						}
						// Users are keyed by name within an application, so the same user on
						// several servers is merged into one entry, which is how unique counts are
						// obtained.
						aplUser=userMap.get(curUserName);
						if(aplUser==null) {
							aplUser = new APLUser();
						}
						aplUser.setUserName(curUserName);
						// Only set this if it is later than what is already in there
						if(aplUser.getLastAccess().getValue()<curLastAccess.getValue()) {
							aplUser.setLastAccess(curLastAccess);
						}
						// Most cases simply overwrite the type, so for a user on several servers
						// the last server processed decides it, except for the floating read case
						// below.
						switch(curUserLicType) {
							case 0:
								// Read
								aplUser.setLicenseType("Read");
								break;
							case 1:
								// Fixed
								aplUser.setLicenseType("Fixed");
								break;
							case 2:
								// Current license type 0 - Read
								if(curUserCurLicType==0) {
									/* If the current license type is "Floating", we don't want to
									 * set the current type as "Read (Floating)" because we'd lose
									 * information in that case
									 */
									String curLicType = aplUser.getLicenseType();
									// A user who is Floating on server A and floating read on
									// server B stays Floating, whichever server comes first.
									if(curLicType==null || !curLicType.equals("Floating")) {
										aplUser.setLicenseType("Read (Floating)");
									}
								} else {
									aplUser.setLicenseType("Floating");
								}
								break;
							case 3:
								aplUser.setLicenseType("Restricted Read");
								break;
							case 5:
								aplUser.setLicenseType("Bundled");
								break;
							default:
								aplUser.setLicenseType("Unknown");
						}
						// Pool details apply only to users whose type is currently Floating;
						// everyone else is marked "NA".
						if(curLicensePool>0) {
							// Pools are only tracked for Floating licenses
							if(aplUser.getLicenseType().equals("Floating")) {
								// The group is registered before loadFloatPoolGroups runs so that
								// a new pool ID is looked up while this server's connection is
								// open.
								APLGroup aplGroup = groupMap.get(curLicensePool);
								if(aplGroup==null) {
									aplGroup = new APLGroup();
								}
								groupMap.put(curLicensePool, aplGroup);
								// Already named groups skip the query, so each pool is normally
								// read once per run.
								loadFloatPoolGroups();
								// Counts one floating use of this application against the pool,
								// once per qualifying license entry.
								aplGroup.incrementFloatCount(curAppDescriptor);
								aplUser.setFloatPool(groupMap.get(curLicensePool).getName());
							} else {
								aplUser.setFloatPool("NA");
							}
						} else {
							aplUser.setFloatPool("NA");
						}
						// DEBUG
						StringBuilder output = new StringBuilder();
						output.append("Server: "+server);
						output.append(" User:"+curUserName);
						output.append(" App:"+curAppDescriptor);
						output.append(" LicType:"+aplUser.getLicenseType());
						if(curLicensePool>0) {
							output.append(" LicPool:"+curLicensePool);
						}
						loggerOutput.debug(output.toString());
						// Stored back on every pass, so a newly created user, map or counts object
						// is kept.
						userMap.put(curUserName, aplUser);
						appCounts.setUserMap(userMap);
						appMap.put(curAppDescriptor,appCounts);

					} else {
						loggerOutput.info("CurLicenseTag: "+ curLicenseTagS +": " +curUserLicenseInfo);
					}
				}
			}
			conn.logout();
		}
		// Count up the License information
		for(String curApp:appMap.keySet()) {
			// Each application's merged users are turned into unique, active, fixed, float and
			// read totals before any output reads them.
			APLAppCounts appCounts = appMap.get(curApp);
			if(appCounts==null) {
				appCounts = new APLAppCounts();
			}
			// Count up the combined user list and break out fixed, floating and read
			appCounts.calculate();
			appMap.put(curApp, appCounts);
		}
		
	    LocalDateTime ldt = LocalDateTime.now();
		// The -df pattern is applied in English; an invalid pattern throws
		// IllegalArgumentException here, after all servers have been queried.
		DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern(dateFormat, Locale.ENGLISH);
	    String formattedDate = dateFormatter.format(ldt);

		// Do Output
	    loggerSystem.info(intro);
	    loggerSystem.info(app+" v"+version);
	    loggerSystem.info(overallSB.toString());
		// Detail mode lists each user and license type per application, filtered by -sa when
		// given, and prints no totals.
		if(detail) {
			loggerSystem.info("Providing User Details");
			loggerOutput.info("User License Details:");
			loggerOutput.info("\"User Name\", \"License Type\"");
			// The floating pool column only appears when at least one floating pool was seen on
			// any server.
			if(groupMap.size()>0) {
				loggerOutput.info(", \"Floating Pool\"");
			}
			for(String curAppName:appMap.keySet()) {
				if(specifiedApp!=null && !curAppName.equals(specifiedApp)) {
					continue;
				}
				APLAppCounts appCounts = appMap.get(curAppName);
				loggerOutput.info("\""+curAppName+"\"");
				Map<String,APLUser> userMap=appCounts.getUserMap();
				for(APLUser aplUser:userMap.values()) {
					loggerOutput.info("\""+aplUser.getUserName() + "\", \""+aplUser.getLicenseType()+"\"");
					if(groupMap.size()>0) {
						loggerOutput.info(", \"" + aplUser.getFloatPool()+"\"");
					}
					loggerOutput.info("");
				}
			}
			return;
		}
		// Splunk mode prints the date, then key=value pairs for server totals, application totals
		// and pool counts.
		if(splunk) {
			loggerSystem.info("Providing Splunk Details");
			loggerOutput.info(formattedDate);
			for(APLServer aplServer:serverMap.values()) {
				loggerOutput.info(" "+aplServer.getServerName() + "="+aplServer.getTotalUsers());
			}
			// Need to display total unique users no matter how many total app counts (even if just one)
			// This provides a number to correlate with when there are multiple servers
			for(String curAppName:appMap.keySet()) {
				if(specifiedApp!=null && !curAppName.equals(specifiedApp)) {
					continue;
				}
				APLAppCounts appCounts = appMap.get(curAppName);
				int combinedUsers = appCounts.getCombined();
				int activeUsers = appCounts.getActive();
				// Get rid of spaces and :'s for Splunk
				curAppName = curAppName.replace(" ", "_");
				// Spaces and colons become underscores in keys, so "BMC:Asset Mgmt" yields
				// "BMC_Asset_Mgmt_total".
				curAppName = curAppName.replace(":", "_");
				loggerOutput.info(" "+curAppName+"_total="+combinedUsers);
				loggerOutput.info(" "+curAppName+"_active="+activeUsers +" "+curAppName+"_fixed="+appCounts.getFixed()+" "+curAppName+"_float_w="+appCounts.getFloatW()+" "+curAppName+"_float_r="+appCounts.getFloatR()+" "+curAppName+"_read="+appCounts.getRead());
			}
			
			// Each pool prints one entry per application it counted, quoted because group names
			// may contain spaces.
			if(!groupMap.isEmpty()) {
				for(APLGroup curGroup:groupMap.values()) {
					String curGroupName = curGroup.getName();
					List<String> floatAppList = curGroup.getFloatLicNames();
					for(String floatApp:floatAppList) {
						loggerOutput.info(" \"" + curGroupName+" ("+floatApp+")\"="+curGroup.getFloatLicCurrent(floatApp));						
					}
				}
			}
			loggerOutput.info("");
			return;
		}
		// CSV mode writes a single line for one application: the date, each server's total in
		// serverMap order, then unique, active, fixed, Float(W), Float(R) and read.
		if(csv) {
			loggerSystem.info("Providing CSV Details");
			// Without -sa the CSV line reports the base "AR Server" application.
			if(specifiedApp==null) {
				specifiedApp="AR Server";
			}
			int combinedUsers=0;
			int activeUsers=0;
			// An application with no counted users produces zeros rather than failing.
			APLAppCounts appCounts = appMap.get(specifiedApp);
			if(appCounts!=null) {
				combinedUsers = appCounts.getCombined();
			}
			if(appCounts!=null) {
				activeUsers = appCounts.getActive();
			}
			int fixed=0;
			int floatW=0;
			int floatR=0;
			int read=0;
			// Get rid of spaces and :'s
			specifiedApp = specifiedApp.replace(" ", "_");
			specifiedApp = specifiedApp.replace(":", "_");
			if(appCounts!=null) {
				fixed = appCounts.getFixed();
				floatW = appCounts.getFloatW();
				floatR = appCounts.getFloatR();
				read = appCounts.getRead();
			}
			StringBuilder sb = new StringBuilder();
			sb.append(formattedDate);
			for(APLServer aplServer:serverMap.values()) {
				sb.append(","+aplServer.getTotalUsers());
			}
			sb.append(","+combinedUsers);
			sb.append(","+activeUsers+","+fixed+","+floatW+","+floatR+","+read);
			loggerOutput.info(sb.toString());
			return;
		}
		// Default option below...
		loggerSystem.info("Providing Default Details");
		
		// Default mode pads each "name:" label so the tab-separated counts line up across servers
		// of different name lengths.
		for(APLServer aplServer:serverMap.values()) {
			server=aplServer.getServerName();
			int userCount=aplServer.getTotalUsers();
			loggerOutput.info(server+":"+extraSpaces(server.length())+"\t"+userCount);
		}
		for(String curAppName:appMap.keySet()) {
			if(specifiedApp!=null && !curAppName.equals(specifiedApp)) {
				continue;
			}
			APLAppCounts appCounts = appMap.get(curAppName);
			int combinedUsers = appCounts.getCombined();
			int activeUsers = appCounts.getActive();
			loggerOutput.info("");
			loggerOutput.info(curAppName);
			// The number passed is the label length without its colon, so with a longest server
			// name of 10, "Unique:" receives 4 spaces.
			loggerOutput.info("Unique:"+extraSpaces(6)+"\t"+combinedUsers);
			loggerOutput.info("Active:"+extraSpaces(6)+"\t"+activeUsers);
			loggerOutput.info("");
			loggerOutput.info("Fixed:"+extraSpaces(5)+"\t"+appCounts.getFixed());
			loggerOutput.info("Float(W):"+extraSpaces(8)+"\t"+appCounts.getFloatW());
			loggerOutput.info("Float(R):"+extraSpaces(8)+"\t"+appCounts.getFloatR());
			loggerOutput.info("Read:"+extraSpaces(4)+"\t"+appCounts.getRead());
		}
		
		// Each pool reports current use against the group maximum per application, as in "Pool A
		// (AR Server): 3 of 10".
		if(!groupMap.isEmpty()) {
			loggerOutput.info("");
			loggerOutput.info("Floating Pool Counts:");
		    for(APLGroup curGroup:groupMap.values()) {
				 String curGroupName = curGroup.getName();
				 List<String> floatAppList = curGroup.getFloatLicNames();
				 for(String floatApp:floatAppList) {
					 loggerOutput.info(curGroupName+" ("+floatApp+"): "+curGroup.getFloatLicCurrent(floatApp)+" of "+curGroup.getFloatLicMax(floatApp));   
				 }
		    }
		}
	}

	/**
	 * Splits a -x value on commas and registers each part through individualServer; a value with
	 * no comma is registered as it stands.
	 */
	static void manageServerName(String server) {
		if(server.contains(",")) {
			String[] tokens = server.split(",");
			for(String curServer:tokens) {
				individualServer(curServer);
			}
		} else {
			individualServer(server);
		}
	}
	
}
