/*
 * Counts licensed users per application across one or more servers and prints the totals.
 * Command-line flags are parsed into static fields first. With -sg, each named server's group
 * ranking form can add more servers. Each server's user list is then read, and every Write or App
 * license is folded into appMap. In appMap, each application keeps a user map keyed by name, so a
 * user seen on several servers or licenses counts once. Floating licenses in a pool also add to an
 * APLGroup, whose details are loaded over the shared conn. After every server is read, each
 * application's totals are calculated and exactly one output form is printed.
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class APLUserCount {
    
    
    /**
     * Credentials and locale are passed unchanged to every ARServerUser built for login; they stay
     * empty unless -u or -p is given, and locale is never set from the command line.
     */
    static String user = "";
    static String pass = "";
    static String locale = "";
    /**
     * Null selects every application in the detail, Splunk and text outputs; CSV output replaces
     * null with "AR Server" before looking up its single row.
     */
    static String specifiedApp = null;
    /**
     * Hours within which a user's last access counts as active; APLAppCounts.calculate reads it as
     * APLUserCount.active * 3600 seconds, so -a 4 gives a window of 14400 seconds.
     */
    static int active = 1;
    /**
     * Longest server name among the servers in serverMap, set in the main server loop before
     * login, so a server that fails to connect still widens the padding that extraSpaces produces.
     */
    static int maxServerNameLength = 0;
    static long curTime = 0;
    
    /**
     * Output flags are checked in the order detail, Splunk, CSV and then the plain report, and the
     * first one set prints and returns, so -v overrides -splunk and -csv.
     */
    static boolean csv = false;
    static boolean splunk = false;
    static boolean detail = false;
    static boolean debug = false;
    static boolean serverGroup = false;
    
    /**
     * One shared connection, reassigned for each server; loadFloatPoolGroups queries through it,
     * so it must be logged in to the server currently being read.
     */
    static ARServerUser conn;
    
    // Stores output until displayed
    static StringBuilder sb = new StringBuilder();
    
    /**
     * Keys are server names without the port, so the same name given twice with different ports
     * keeps only the first entry and its port.
     */
    static Map<String, APLServer> serverMap = new LinkedHashMap<String, APLServer>();		// LinkedHashMap preserves the order from command line
    /**
     * Keyed by license pool number; TreeMap order makes the pool output come out sorted by pool
     * number.
     */
    static Map<Integer, APLGroup> groupMap = new TreeMap<Integer, APLGroup>();			// Provide a way to load and save group info
    /**
     * Keyed by application descriptor and sorted by name; an empty descriptor is stored under "AR
     * Server".
     */
    static Map<String, APLAppCounts> appMap = new TreeMap<String, APLAppCounts>(); 				// Map app and total users

    public static void main(String[] args) {
        
        String intro = "Sample Software - http://samplesoftware.example";
        String app = "APLUserCount";
        String version = "4.5";
        
        int i = 0;
        
        // With no arguments, giveSyntax prints usage and exits with status 1, so main never runs
        // further.
        if (args.length == 0) {
            giveSyntax();
        }
        
        // Handle command line arguments
        while (i < args.length && args[i].startsWith("-")) {
            // Flags are read left to right; the loop stops at the first argument not starting with
            // "-", and an unknown dash flag is skipped without error.
            String arg = args[i++];
            // Server Connection Settings
            if (arg.equals("-x")) {
                if (i < args.length) {
                    // The value may be a comma-separated list of server or server:port entries.
                    manageServerName(args[i++]);
                } else {
                    giveSyntax();
                }
            } else if (arg.equals("-u")) {
                if (i < args.length) {
                    user = args[i++];
                } else {
                    giveSyntax();
                }
            } else if (arg.equals("-p")) {
                if (i < args.length) {
                    pass = args[i++];
                } else {
                    giveSyntax();
                }
            } else if (arg.equals("-sa")) {
                if (i < args.length) {
                    specifiedApp = args[i++];
                } else {
                    giveSyntax();
                }
            } else if (arg.equals("-a")) {
                if (i < args.length) {
                    // Integer.parseInt throws NumberFormatException on a non-numeric value, which
                    // ends the program.
                    active = Integer.parseInt(args[i++]);
                } else {
                    giveSyntax();
                }
            } else if (arg.equals("-cl") || arg.equals("-csv")) {
                csv = true;
            } else if (arg.equals("-splunk")) {
                splunk = true;
            } else if (arg.equals("-v")) {
                detail = true;
            } else if (arg.equals("-d")) {
                debug = true;
            } else if (arg.equals("-sg")) {
                serverGroup = true;
            }
        }
        
        curTime = (System.currentTimeMillis() / 1000);
        
        /*******************************
         * Only run if -sg was specified
         *******************************/
        
        if (serverGroup) {
            // Each server named on the command line is asked for its group's member list. Members
            // are added with the querying server's port, so the loop walks a copy of serverMap.
            for (Iterator iterator = new ArrayList<APLServer>(serverMap.values()).iterator(); iterator.hasNext();) {
                APLServer aplServer = (APLServer) iterator.next();
                
                String server = aplServer.getServerName();
                int tcpPort = aplServer.getTcpPort();
                
                conn = new ARServerUser(user, pass, locale, server, tcpPort);
                
                try {
                    conn.login();
                } catch (ARException e) {
                    System.err.println("Unable to connect to server '" + server + "'");
                    System.err.println(e.getMessage());
                    // A server that refuses login is skipped for the group lookup but stays in
                    // serverMap, so the main loop tries it again.
                    continue;
                }
                
                try {
                    
                    String groupRankForm = "AR System Server Group Operation Ranking";
                    int[] fields = {732};
                    List formList = conn.getListFormObjects(0L, 1025, null, fields, null);
                    if (formList != null && formList.size() > 0) {
                        // The ranking form name is replaced only when the query returns exactly
                        // one form; zero or several matches keep the default name.
                        if (formList.size() == 1) {
                            groupRankForm = (String) ((Form) formList.get(0)).getName();
                        }
                    }
                    
                    // The qualification "1=1" matches every entry, and the results are sorted on
                    // field 732, the same field that is read back as a server name.
                    String qualS = "1=1";
                    SortInfo si = new SortInfo(732, 1);
                    List<SortInfo> sil = new ArrayList<SortInfo>();
                    sil.add(si);
                    QualifierInfo qual = conn.parseQualification(groupRankForm, qualS);
                    List entryList = conn.getListEntryObjects(groupRankForm, qual, 0, 0, sil, fields, false, null);
                    for (Iterator iterator2 = entryList.iterator(); iterator2.hasNext();) {
                        Entry entry = (Entry) iterator2.next();
                        // Each ranking entry becomes "name:port" using the querying server's port,
                        // for example a value app2 on port 46262 gives "app2:46262";
                        // individualServer then lowercases the name and ignores it if serverMap
                        // already holds that name.
                        String curServer = entry.get(732).toString() + ":" + tcpPort;
                        individualServer(curServer);
                    }
                    
                } catch (ARException e) {
                    // A failure here skips only the group expansion; the logout below still runs
                    // for this server.
                    System.err.println("Error processing Server Group Ranking Form: " + e.getMessage() + "\nContinuing processing");
                }
                
                conn.logout();
            }
        }
        
        // This pass also covers servers that the group lookup added above, in the order they were
        // inserted.
        for (Iterator iterator = serverMap.values().iterator(); iterator.hasNext();) {
            
            APLServer aplServer = (APLServer) iterator.next();
            
            String server = aplServer.getServerName();
            int tcpPort = aplServer.getTcpPort();
            
            int serverNameLength = server.length();
            if (serverNameLength > maxServerNameLength) {
                maxServerNameLength = serverNameLength;
            }
            
            conn = new ARServerUser(user, pass, locale, server, tcpPort);
            
            List<UserInfo> userList = null;
            
            try {
                conn.login();
            } catch (ARException e) {
                System.err.println("Unable to connect to server '" + server + "'");
                System.err.println(e.getMessage());
                continue;
            }
            
            try {
                userList = conn.getListUser();
                // The server total is the raw size of the user list, counted before any license
                // filtering or deduplication by name.
                aplServer.setTotalUsers(userList.size());
            } catch (ARException e) {
                System.err.println("Error getting User List for server '" + server + "'");
                System.err.println(e.getMessage());
                // Login succeeded here, so the session is closed before the server is skipped.
                conn.logout();
                continue;
            }
            
            // Loop through users
            
            if (debug) {
                System.out.println("DEBUG OUTPUT for server " + server);
            }
            
            for (Iterator iterator2 = userList.iterator(); iterator2.hasNext();) {
                
                UserInfo curUserInfo = (UserInfo) iterator2.next();
                // Read once per user and shared by all of that user's license entries.
                final Timestamp curLastAccess = curUserInfo.getLastAccessTime();
                
                List<UserLicenseInfo> curUserLicenseInfoList = curUserInfo.getLicenseInfo();
                
                // Loop through licenses
                for (Iterator iterator3 = curUserLicenseInfoList.iterator(); iterator3.hasNext();) {
                    
                    UserLicenseInfo curUserLicenseInfo = (UserLicenseInfo) iterator3.next();
                    
                    String curUserName = curUserInfo.getUserName();
                    
                    int curUserLicType = curUserLicenseInfo.getLicenseType();
                    int curUserCurLicType = curUserLicenseInfo.getCurrentLicenseType();
                    int curLicensePool = curUserLicenseInfo.getLicensePool();
                    String curAppDescriptor = curUserLicenseInfo.getAppLicenseDescriptor();
                    int curLicenseTag = curUserLicenseInfo.getLicenseTag();
                    
                    // An empty descriptor is grouped under "AR Server", the same key that CSV
                    // output uses by default.
                    if (curAppDescriptor.equals("")) {
                        curAppDescriptor = "AR Server";
                    }
                    
                    String curLicenseTagS = "";
                    // Tags outside 1 to 4 leave the string empty, so such licenses fail the
                    // Write/App test below and are not counted.
                    switch (curLicenseTag) {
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
                    }
                    
                    // Only track Write or App licenses
                    if (curLicenseTagS.equals("Write") || curLicenseTagS.equalsIgnoreCase("App")) {
                        Map<String, APLUser> userMap = null;
                        APLUser aplUser = null;
                        // A new counts object is only stored in appMap at the end of this block,
                        // after the user has been placed in it.
                        APLAppCounts appCounts = (APLAppCounts) appMap.get(curAppDescriptor);
                        if (appCounts == null) {
                            appCounts = new APLAppCounts();
                        }
                        userMap = appCounts.getUserMap();
                        // A fresh APLAppCounts already holds an empty HashMap, so this TreeMap is
                        // used only if a null map was set; the user order in the detail listing
                        // follows whichever map is present.
                        if (userMap == null) {
                            userMap = new TreeMap<String, APLUser>();
                        }
                        // Users are matched by exact name, case included, so the same name from
                        // any server or license entry updates one APLUser per application.
                        aplUser = (APLUser) userMap.get(curUserName);
                        if (aplUser == null) {
                            aplUser = new APLUser();
                        }
                        aplUser.setUserName(curUserName);
                        // Keep the latest last access timestamp, in case the user has multiple licenses
                        if (aplUser.getLastAccess().getValue() < curLastAccess.getValue()) {
                            aplUser.setLastAccess(curLastAccess);
                        }
                        
                        // Set the license type from this license entry; Floating is not downgraded to Read (Floating)
                        switch (curUserLicType) {
                            case 0:
                                aplUser.setLicenseType("Read");
                                break;
                            case 1:
                                aplUser.setLicenseType("Fixed");
                                break;
                            case 2:
                                // Each license entry overwrites the type, so the last entry
                                // processed decides it, except that "Floating" survives a later
                                // read-only floating entry. For example, Floating followed by Read
                                // (Floating) stays "Floating", while Fixed followed by Read
                                // becomes "Read".
                                if (curUserCurLicType == 0) {
                                    // Read versus Floating
                                    String curLicType = aplUser.getLicenseType();
                                    if (curLicType == null || (curLicType != null && !curLicType.equals("Floating"))) {
                                        aplUser.setLicenseType("Read (Floating)");
                                    }
                                } else {
                                    aplUser.setLicenseType("Floating");
                                }
                                break;
                            case 3:
                                aplUser.setLicenseType("Restricted Read");
                                break;
                            // "Unknown" is not matched by any per-type counter in calculate, but
                            // the user still counts toward the combined total.
                            default:
                                aplUser.setLicenseType("Unknown");
                        }
                        
                        // Pool statistics apply only to users whose type is now "Floating" and
                        // whose pool number is positive; pool 0 or any other type gets "NA".
                        if (curLicensePool > 0 && aplUser.getLicenseType().equals("Floating")) {
                            // Get Floating license group stats
                            APLGroup aplGroup = (APLGroup) groupMap.get(curLicensePool);
                            if (aplGroup == null) {
                                aplGroup = new APLGroup();
                            }
                            // The pool is put into groupMap before loading, so loadFloatPoolGroups
                            // sees the new pool id and fetches its details through the current
                            // connection.
                            groupMap.put(curLicensePool, aplGroup);
                            loadFloatPoolGroups();
                            // The float count grows once for each matching license entry, on every
                            // server, under this entry's application descriptor.
                            aplGroup.incrementFloatCount(curAppDescriptor);
                            aplUser.setFloatPool(((APLGroup) groupMap.get(curLicensePool)).getName());
                        } else {
                            aplUser.setFloatPool("NA");
                        }
                        
                        if (debug) {
                            String output = "Server: " + server + " User:" + curUserName + " App:" + curAppDescriptor + " LicType:" + aplUser.getLicenseType();
                            if (curLicensePool > 0) {
                                output += " LicPool:" + curLicensePool;
                            }
                            System.out.println(output);
                        }
                        
                        // Place user into the user list
                        userMap.put(curUserName, aplUser);
                        // Save the userMap to the appMap counts object
                        appCounts.setUserMap(userMap);
                        // Store calculations
                        appMap.put(curAppDescriptor, appCounts);
                    } // End Write/App license types
                } // End individual Licenses
            } // End individual Users
            
            conn.logout();
            
        } // End Server loop
        
        // Counts and processes
        String curApp;
        APLAppCounts appCounts;
        
        // Totals are calculated only after every server has been read, so each user map is
        // complete and each active count covers all servers.
        for (Iterator iterator4 = appMap.keySet().iterator(); iterator4.hasNext();) {
            curApp = (String) iterator4.next();
            appCounts = (APLAppCounts) appMap.get(curApp);
            if (appCounts == null) {
                appCounts = new APLAppCounts();
            }
            appCounts.calculate();
            appMap.put(curApp, appCounts);
        }
        
        // A single timestamp, taken once, is used for the header of every output form.
        Calendar c = new GregorianCalendar();
        c.setTimeInMillis(System.currentTimeMillis());
        
        // Header for detail listing
        if (detail) {
            
            System.out.println("User License Details:");
            System.out.print("\"User Name\", \"License Type\"");
            // The floating pool column appears only if at least one floating pool was seen during
            // collection.
            if (groupMap.size() > 0) {
                System.out.println(", \"Floating Pool\"");
            } else {
                System.out.println();
            }
            
            for (Iterator iterator4 = appMap.keySet().iterator(); iterator4.hasNext();) {
                
                String curAppName = (String) iterator4.next();
                if (specifiedApp != null) {
                    if (!curAppName.equals(specifiedApp)) {
                        continue;
                    }
                }
                
                appCounts = (APLAppCounts) appMap.get(curAppName);
                // Each application name is printed on its own line, followed by one quoted row per
                // user.
                System.out.println("\"" + curAppName + "\", ");
                Map<String, APLUser> userMap = appCounts.getUserMap();
                for (Iterator iterator5 = userMap.values().iterator(); iterator5.hasNext();) {
                    APLUser aplUser = (APLUser) iterator5.next();
                    System.out.print("\"" + aplUser.getUserName() + "\", " + "\"" + aplUser.getLicenseType() + "\"");
                    if (groupMap.size() > 0) {
                        System.out.print(", \"" + aplUser.getFloatPool() + "\"");
                    }
                    System.out.println();
                }
            }
            // Detail mode prints no totals and returns before the Splunk, CSV and text outputs.
            return;
        }
        
        // Needed later for Float License Group info
        String curGroupName;
        
        // Display Splunk formatted output
        if (splunk) {
            // Splunk output is one line: the time, a server=total pair for each server, then
            // per-application metrics, with any pool counts on following lines.
            System.out.print(c.getTime());
            for (Iterator iterator4 = serverMap.values().iterator(); iterator4.hasNext();) {
                APLServer aplServer = (APLServer) iterator4.next();
                System.out.print(" " + aplServer.getServerName() + "=" + aplServer.getTotalUsers());
            }
            
            int combinedUsers;
            int activeUsers;
            
            for (Iterator iterator4 = appMap.keySet().iterator(); iterator4.hasNext();) {
                String curAppName = (String) iterator4.next();
                if (specifiedApp != null) {
                    if (!curAppName.equals(specifiedApp)) {
                        continue;
                    }
                }
                appCounts = (APLAppCounts) appMap.get(curAppName);
                
                combinedUsers = appCounts.getCombined();
                activeUsers = appCounts.getActive();
                
                // Spaces and colons become underscores so each key is a single token; "AR Server"
                // yields keys such as AR_Server_total.
                curAppName = curAppName.replace(" ", "_");
                curAppName = curAppName.replace(":", "_");
                
                System.out.print(" " + curAppName + "_total=" + combinedUsers);
                System.out.print(" " + curAppName + "_active=" + activeUsers + " " + curAppName + "_fixed=" + appCounts.getFixed() + " " + curAppName + "_float_w=" + appCounts.getFloatW() + " " + curAppName + "_float_r=" + appCounts.getFloatR() + " " + curAppName + "_read=" + appCounts.getRead() );
            }
            
            if (!groupMap.isEmpty()) {
                for (Iterator iterator6 = groupMap.values().iterator(); iterator6.hasNext();) {
                    APLGroup curGroup = (APLGroup) iterator6.next();
                    curGroupName = curGroup.getName();
                    List<String> floatAppList = curGroup.getFloatLicNames();
                    for (Iterator iterator7 = floatAppList.iterator(); iterator7.hasNext();) {
                        String floatApp = (String) iterator7.next();
                        // Each pool line puts the group name and application in quotes so the key
                        // may hold spaces.
                        System.out.print(System.lineSeparator() + " \"" + curGroupName + " (" + floatApp + ")\"=" + curGroup.getFloatLicCurrent(floatApp));
                    }
                }
            }
            System.out.println();
            return;
        }
        
        // Display CSV formatted output
        if (csv) {
            
            // Default for CSV if not specified
            if (specifiedApp == null) {
                // This default is also the key used to look up the single CSV row.
                specifiedApp = "AR Server";
            }
            
            int combinedUsers = 0, activeUsers = 0;
            
            // If the selected application was never seen, every count below stays 0 and a row of
            // zeros is printed.
            appCounts = (APLAppCounts) appMap.get(specifiedApp);
            if (appCounts != null) {
                combinedUsers = appCounts.getCombined();
            }
            if (appCounts != null) {
                activeUsers = appCounts.getActive();
            }
            
            int fixed = 0, floatW = 0, floatR = 0, read = 0;
            
            specifiedApp = specifiedApp.replace(" ", "_");
            specifiedApp = specifiedApp.replace(":", "_");
            
            if (appCounts != null) {
                fixed = appCounts.getFixed();
                floatW = appCounts.getFloatW();
                floatR = appCounts.getFloatR();
                read = appCounts.getRead();
            }
            
            // Column order is the time, each server's total in serverMap order, then unique,
            // active, fixed, float(W), float(R) and read counts.
            System.out.print(c.getTime());
            for (Iterator iterator4 = serverMap.values().iterator(); iterator4.hasNext();) {
                APLServer aplServer = (APLServer) iterator4.next();
                System.out.print("," + aplServer.getTotalUsers());
            }
            
            System.out.print("," + combinedUsers);
            System.out.print("," + activeUsers + "," + fixed + "," + floatW + "," + floatR + "," + read);
            System.out.println();
            return;
        }
        
        System.out.println(intro);
        System.out.println(app + " v" + version);
        
        System.out.println();
        System.out.println(c.getTime());
        // Prints the "Adding" lines collected by individualServer, one per server accepted into
        // serverMap.
        System.out.println(sb.toString());
        for (Iterator iterator4 = serverMap.values().iterator(); iterator4.hasNext();) {
            APLServer aplServer = (APLServer) iterator4.next();
            String curServer = aplServer.getServerName();
            String curServerUserCount = Integer.toString(aplServer.getTotalUsers());
            // The server name is padded to the longest name so that the tab-separated counts line
            // up.
            System.out.println(curServer + ":" + extraSpaces(curServer.length()) + "\t" + curServerUserCount);
        }
        
        for (Iterator iterator4 = appMap.keySet().iterator(); iterator4.hasNext();) {
            
            String curAppName = (String) iterator4.next();
            if (specifiedApp != null) {
                if (!curAppName.equals(specifiedApp)) {
                    continue;
                }
            }
            
            appCounts = (APLAppCounts) appMap.get(curAppName);
            
            int combinedUsers = appCounts.getCombined();
            int activeUsers = appCounts.getActive();
            
            System.out.println();
            System.out.println(curAppName);
            // The labels are padded against the longest server name; with a longest name of 10
            // characters, extraSpaces(6) adds 4 spaces.
            System.out.println("Unique:" + extraSpaces(6) + "\t" + combinedUsers);
            System.out.println("Active:" + extraSpaces(6) + "\t" + activeUsers);
            
            System.out.println();
            System.out.println("Fixed:" + extraSpaces(5)  + "\t" + appCounts.getFixed());
            System.out.println("Float(W):" + extraSpaces(8) + "\t" + appCounts.getFloatW());
            System.out.println("Float(R):" + extraSpaces(8) + "\t" + appCounts.getFloatR());
            System.out.println("Read:" + extraSpaces(4) + "\t" + appCounts.getRead());
            
        }
        
        if (!groupMap.isEmpty()) {
            System.out.println();
            System.out.println("Floating Pool Counts:");
            for (Iterator iterator6 = groupMap.values().iterator(); iterator6.hasNext();) {
                APLGroup curGroup = (APLGroup) iterator6.next();
                curGroupName = curGroup.getName();
                List<String> floatAppList = curGroup.getFloatLicNames();
                for (Iterator iterator7 = floatAppList.iterator(); iterator7.hasNext();) {
                    String floatApp = (String) iterator7.next();
                    // Each pool shows the current count for one application against the maximum
                    // that the group reports for it.
                    System.out.println(curGroupName + " (" + floatApp + "): " + curGroup.getFloatLicCurrent(floatApp) + " of " + curGroup.getFloatLicMax(floatApp));
                }
            }
        }
    }

    // Display padding functions
    
    static String extraSpaces(int length) {
        // Returns maxServerNameLength minus length spaces; a zero or negative difference returns
        // an empty string, for example a maximum of 12 and a length of 9 gives 3 spaces.
        String s = "";
        int padCount = maxServerNameLength - length;
        for (int n = 0; n < padCount; ++n) {
            s += " ";
        }
        return s;
    }

    /**
     * Fills in details only for groups whose name is still null or empty, so a group that loaded
     * once is not queried again. A group whose lookup failed keeps an empty name and is retried on
     * the next call.
     */
    static void loadFloatPoolGroups() {
        
        for (Iterator iterator = groupMap.keySet().iterator(); iterator.hasNext();) {
            int groupID = (Integer) iterator.next();
            APLGroup aplGroup = (APLGroup) groupMap.get(groupID);
            if (aplGroup == null) {
                aplGroup = new APLGroup();
            }
            String curGroupName = aplGroup.getName();
            if (curGroupName == null || curGroupName.equals("")) {
                String groupForm = "Group";
                // Matches Group form records whose field '106' equals the pool number.
                String qualS = "'106' = " + groupID;
                QualifierInfo qual = null;
                try {
                    qual = conn.parseQualification(groupForm, qualS);
                } catch (ARException e) {
                    System.err.println("Error parsing Group form Qualification for group '" + groupID + "'");
                    System.err.println(e.getMessage());
                    continue;
                }
                int fidGroupName = 105;
                int fidGroupMax = 115;
                int fidAppLic = 139;
                int[] fieldIDs = {fidGroupName, fidGroupMax, fidAppLic};
                List<Entry> groupRecordList = null;
                try {
                    groupRecordList = conn.getListEntryObjects(groupForm, qual, 0, 0, null, fieldIDs, false, null);
                } catch (ARException e) {
                    System.err.println("Error getting Group records for Float Group analysis");
                    System.err.println(e.getMessage());
                    continue;
                }
                // Zero or several records leave the group unnamed, and the next call queries it
                // again.
                if (groupRecordList.size() != 1) {
                    System.err.println("Pulling 'Group' records for group ID '" + groupID + "' pulled " + groupRecordList.size() + " , was expecting 1. Please correct data in your system and retry");
                    continue;
                } else {
                    Value appFloatLicValue = null;
                    for (Iterator iterator2 = groupRecordList.iterator(); iterator2.hasNext();) {
                        Entry entry = (Entry) iterator2.next();
                        aplGroup.setName(entry.get(fidGroupName).toString());
                        aplGroup.setMax(entry.get(fidGroupMax).getIntValue());
                        appFloatLicValue = entry.get(fidAppLic);
                        if (appFloatLicValue != null) {
                            // Only a character value is stored as the group's application license;
                            // any other data type leaves it unset.
                            if (appFloatLicValue.getDataType() == DataType.CHAR) {
                                aplGroup.setAppFloatLic(appFloatLicValue.toString());
                            }
                        }
                    }
                }
                // Stores the group back under its id, which also covers a group that was created
                // above because the map held null.
                groupMap.put(groupID, aplGroup);
            }
        }
    }

    /**
     * Splits a comma list into single entries, for example "a:1,b" calls individualServer with
     * "a:1" and then with "b".
     */
    static void manageServerName(String server) {
        
        if (server.contains(",")) {
            String tokens[] = server.split(",");
            for (String curServer : tokens) {
                individualServer(curServer);
            }
        } else {
            individualServer(server);
        }
    }

    /**
     * A "host:port" entry gives a lowercased host and a parsed port, while a bare name is kept as
     * written with port 0; for example "AppOne:46262" gives appone and 46262, and "AppOne" gives
     * AppOne and 0. Only the first two colon-separated parts are used, and a non-numeric port
     * throws NumberFormatException.
     */
    static void individualServer(String server) {
        String serverName = server;
        int tcpPort = 0;
        if (server.contains(":")) {
            String tokens[] = server.split(":");
            serverName = tokens[0].toLowerCase();
            tcpPort = Integer.valueOf(tokens[1]);
        }
        // A name already in serverMap is ignored, so the first entry and its port win.
        if (!serverMap.containsKey(serverName)) {
            // The message depends on whether -csv or -splunk had already been parsed when this
            // server was added.
            if (!csv && !splunk) {
                sb.append("Adding: '" + serverName + "'\n");
            }
            APLServer aplServer = new APLServer(serverName, tcpPort);
            serverMap.put(serverName, aplServer);
        }
    }

    /**
     * Prints usage and exits with status 1, so callers never continue after it.
     */
    static void giveSyntax() {
        System.out.println("java -jar ARUserCount.jar -x <server>[:<port>] -u <user> [-p <password> -sg -a <active hours> -csv -sa <\"Specific Application\"> -splunk -v -d]");
        System.out.println("Required");
        System.out.println("-x:\tThis is the primary server to connect to");
        System.out.println("-u:\tUser used to connect to the servers");
        System.out.println("Optional");
        System.out.println("-p:\tPassword of the user being used to connect");
        System.out.println("-sg:\tIf specified, it uses the server specified in -x and gets a list of the servers in the group from there and gets the stats for all servers in the group");
        System.out.println("-a:\tNumber of hours to count someone as Active within, defaults to 1 if not specified");
        System.out.println("-csv:\tProvides alternate display for use in scripting");
        System.out.println("\tWith csv output, you can specify which Application you want to provide output for (i.e. -sa \"BMC:Change Mgmt\", if not specified, it defaults to \"AR Server\"");
        System.out.println("\tColumn headers are Date/Time, [Total for each node specified to connect to], [If multiple, number of Unique users,] Active, Fixed, Float(W), Float(R), Read");
        System.out.println("\tYou can just put these headings at the the top of your output log");
        System.out.println("-splunk:\tProvides alternate display for use with Splunk");
        System.out.println("-v:\tVerbose, this provides details of all users and their licenses instead of just counts");
        System.out.println("-d:\tProvides debug output as collected from the servers for Users and license details");
        
        System.exit(1);
    }
}
