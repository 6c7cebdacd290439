/*
 * Holds the state of a single call in one mutable object, with package-level fields and no
 * methods, so any class in the package reads and writes them directly. It groups the connection
 * and URL strings, the per-table settings kept as raw strings, and the verb, accepted response
 * codes and template for each of get, create, set and delete. It also holds field lookup lists and
 * the element maps gathered from a response.
 */
package com.midanix;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class CallState {
	URLConnection webConn;
	URL url;
	/**
	 * The URL strings start empty rather than null, so string methods can be called on them before
	 * any assignment.
	 */
	String urlString = "";
	String encodedUrl = "";
	String urlRoot = "";
	int responseCode;
	
	boolean debug;
	boolean remedyServer;
	boolean allowAllReturnCodes;
	String allowAllReturnCodesS;
	boolean bypassSSLChecks;
	boolean bypassProxy;
	String remedyToken;
	
	String tableURL;
	String tableURLSuffix = "";
	String tableGUID;
	String tableRemedyServer;
	String tableRequestID;
	String tableCustomHeader;
	String tableBasicUser = "";
	String tableBasicPass = "";
	String tableAuthType = "";
	String tableOAuthTokenUrl = "";
	String tableOAuthScope = "";
	String tableBypassProxy;
	String tableBypassSSLChecks;
	String tableTimeoutS;
	String tableRecordIndicatorElement = "";
	/**
	 * Starts at -1, unlike the int fields left at their default of 0.
	 */
	int tableRecordIndicatorLevel = -1;
	String tableSkipElementLevels;
	
	String tableGetVerb;
	/**
	 * Collections.emptySet() is immutable, so these sets must be replaced with a new set; calling
	 * add on the default throws UnsupportedOperationException.
	 */
	Set<Integer> tableGetResponseCode = Collections.emptySet();
	String tableGetTemplate;
	String tableCreateVerb;
	Set<Integer> tableCreateResponseCode = Collections.emptySet();
	String tableCreateTemplate;
	String tableCreateRequestIDElement;
	String tableSetVerb;
	Set<Integer> tableSetResponseCode = Collections.emptySet();
	String tableSetTemplate;
	String tableDeleteVerb;
	Set<Integer> tableDeleteResponseCode = Collections.emptySet();
	String tableDeleteTemplate;
	
	Map<String, APLField> aplFieldMap = new HashMap<String, APLField>();
	List<String> fieldLocalFilterList = new ArrayList<String>();
	List<String> fieldOptionalList = new ArrayList<String>();
	List<Integer> skipLevelList = new ArrayList<Integer>();
	
	/**
	 * TreeMap keeps the keys sorted, so iterating these maps visits element names in natural
	 * string order.
	 */
	Map<String, String> globalElementMap = new TreeMap<String, String>();
	Map<String, String> recordElementMap = new TreeMap<String, String>();
	List<Map<String, String>> recordElementList = new ArrayList<Map<String, String>>();
		
}
