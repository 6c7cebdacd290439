/*
 * Exposes REST web services as AR forms through an ARDBC vendor plug-in. Each AR call starts with
 * getConfigDetails, which reloads shared settings. getTableMetaData then reads the table record
 * and its field records and builds the request URL. A template body is filled, and makeRestCall
 * (with setupWebConnection) opens and sends the HTTP request. The caller reads the response from
 * the shared webConn field, parses XML, JSON or plain text into global and per-record element
 * maps, and maps those onto entries. Results are kept on a cache form as "Cache" records (keyed by
 * URL plus body) and "ResultList" records, which getEntry, setEntry and deleteEntry later read
 * back instead of calling the service. Because url, webConn, the element maps and the table fields
 * are shared instance state, getTableMetaData must run before makeRestCall, and the caller must
 * read webConn before the next call replaces it.
 */
package com.midanix;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.AttachmentFieldLimit;
import com.zaldetra.arsys.api.AttachmentValue;
import com.zaldetra.arsys.api.CharacterFieldLimit;
import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.DateTimeFieldLimit;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.EntryListFieldInfo;
import com.zaldetra.arsys.api.EntryListInfo;
import com.zaldetra.arsys.api.FieldLimit;
import com.zaldetra.arsys.api.IntegerFieldLimit;
import com.zaldetra.arsys.api.OutputInteger;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.SortInfo;
import com.zaldetra.arsys.api.StatisticsResultInfo;
import com.zaldetra.arsys.api.Timestamp;
import com.zaldetra.arsys.api.Value;
import com.zaldetra.arsys.api.VendorForm;
import com.zaldetra.arsys.pluginsvr.plugins.ARDBCPlugin;
import com.zaldetra.arsys.pluginsvr.plugins.ARPluginContext;
import com.zaldetra.arsys.pluginsvr.plugins.ARVendorField;
import com.zaldetra.arsys.util.ARUtilEgcp;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RestfulARDBCPlugin extends ARDBCPlugin
{ 
	/**
	 * Read only by makeRestCall, which replaces a body segment written as byteListLoc N
	 * byteListLoc with the bytes at index N; nothing in this class adds to or clears the list, and
	 * being static it is shared by every instance.
	 */
	public static List<byte[]> attByteList = new ArrayList();	
	/**
	 * Set by getTableMetaData whenever the table record's RemedyServer field is non-empty. When
	 * set, setupWebConnection sends an AR-JWT token as the Authorization header instead of basic
	 * credentials. Being static, it is shared by all instances.
	 */
	private static boolean remedyServer = false;
	/**
	 * These settings are static and volatile, so every plug-in instance sees the most recent
	 * values. getConfigDetails resets them to defaults and then reloads them at the start of each
	 * AR operation.
	 */
	private static volatile boolean alwaysLogDetails;
	private static volatile int remedyServerPort, keepCacheSeconds, keepResultSeconds, timeout, proxyPort;
	private static volatile String fieldForm, configForm, tableForm, functionForm, cacheForm, arrayDelimiter, templateFieldDelimiter,
			remedyServerName, proxySever, proxyUser, proxyPass, keyStoreFile, keyStoreAlgorithm, keyStoreFormat, keyStoreProtocol, keyStorePass, remedyUser, remedyPass;
	/**
	 * Accepts any host name; applyCertBypass installs it only alongside the trust-all socket
	 * factory, which is built when the table record asks to bypass SSL checks.
	 */
	private final HostnameVerifier allHostsValid = new HostnameVerifier() 
	{
		public boolean verify(String hostname, SSLSession session) 
		{
			return true;
		}
	};
	/**
	 * Per-table switches that getTableMetaData recomputes for each call. debug comes from
	 * Functions.getDebug, and pluginFunctions forces it on.
	 */
	private boolean allowAllReturnCodes = false,
			bypassCertCheck = false,
			bypassProxy = false,
			debug = false,
			outputRawResult = false;
	/**
	 * Raw text of the table's AllowAllReturnCodes field; any non-empty value turns
	 * allowAllReturnCodes on, and makeRestCall then accepts every HTTP status.
	 */
	private String allowAllReturnCodesS;
	/**
	 * globalElementMap holds elements found outside any record, plus response headers and local
	 * elements. recordElementMap holds record elements as returned by the parsers. Both are
	 * TreeMaps, so logged output comes out sorted by element name.
	 */
	private Map<String, String> globalElementMap = new TreeMap<>(), recordElementMap = new TreeMap<>();
	/**
	 * Rebuilt by getTableMetaData from the field form and keyed by field name. It always gains the
	 * three built-in local fields Debug, OutputUnusedElements and BypassCache.
	 */
	private Map<String, APLField> aplFieldMap = new HashMap<>();
	/**
	 * getTableMetaData only appends to fieldOptionalList, so each operation resets it before
	 * calling that method. fieldLocalFilterList is cleared inside getTableMetaData itself.
	 */
	private List<String> fieldOptionalList = new ArrayList<>(), fieldLocalFilterList = new ArrayList<>();
	/**
	 * Connection to the AR server, used for the config, table, field, function and cache forms;
	 * checkConnection creates it lazily and re-logs in before use.
	 */
	public ARServerUser conn = null;
	/**
	 * url and webConn carry the request between getTableMetaData, setupWebConnection, makeRestCall
	 * and the caller. After makeRestCall returns null, the caller reads the response from webConn.
	 */
	private URL url = null;
	private URLConnection webConn = null;
	private Authenticator basicAuth = null;
	/**
	 * urlS is the URL being assembled from the table URL, appended field values and the suffix.
	 * encodedUrl is its encoded form, and it is also the cache key prefix. remedyToken holds
	 * "AR-JWT " plus the token text.
	 */
	private String encodedUrl, urlRoot, urlS = "",
			remedyToken = null;
	private Proxy proxy;
	/**
	 * One map per record found under the record indicator element, in response order; entry i of a
	 * list result is built from element i-1.
	 */
	private List<Map<String, String>> recordElementList = new ArrayList();
	/**
	 * Last HTTP status seen by makeRestCall. generateErrorEntryList copies it into the ReturnCode
	 * field, and getListEntryWithFields copies it into the ReturnCode element.
	 */
	private int responseCode = 0;
	/**
	 * Element nesting levels the parsers skip, filled from the table's comma-separated
	 * SkipElementLevels field.
	 */
	private List<Integer> skipLevelList = new ArrayList();
	/**
	 * Reported by initialize and by the CurrentSettings plug-in function.
	 */
	String version = "4.13.4";
	
	// Table record field internal variables
	private int tableCreateResponseCode, 
			tableDeleteResponseCode, 
			tableGetResponseCode, 
			tableRecordIndicatorLevel = -1,
			tableSetResponseCode;
	/**
	 * String copies of the table record's fields, refreshed by every getTableMetaData call;
	 * getTableMetaData replaces null suffix and record indicator values with "".
	 */
	private String tableBasicPass, 
			tableBasicUser, 
			tableBypassProxy, 
			tableBypassSSLChecks, 
			tableCreateMethod, 
			tableCreateRequestIDElement, 
			tableCreateTemplate, 
			tableCustomHeader, 
			tableDeleteMethod,
			tableDeleteTemplate, 
			tableGetMethod, 
			tableGetTemplate,
			tableGUID, 
			tableRecordIndicatorElement, 
			tableRemedyServer, 
			tableRequestID, 
			tableSetMethod, 
			tableSetTemplate, 
			tableSkipElementLevels,
			tableTimeoutS, 
			tableURL, 
			tableURLSuffix;

	/**
	 * Trust manager that accepts any certificate chain; setupWebConnection builds an SSL context
	 * from it only for https URLs whose table record sets BypassSSLChecks.
	 */
	private final TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
		public java.security.cert.X509Certificate[] getAcceptedIssuers() {
			return null;
		}
		public void checkClientTrusted(X509Certificate[] certs, String authType) {
		}
		public void checkServerTrusted(X509Certificate[] certs, String authType) {
		}
	}};

	/**
	 * Called when a transaction is cancelled.
	 * 
	 * @param context	The AR plug-in context object
	 * @param transid	Unique Vendor transaction identifier for this request 
	 */
	public void cancel(ARPluginContext context, long transid) throws ARException
	{
		// Only logs before delegating; this plug-in keeps no transaction state of its own.
		Functions.logMessage(context,0,"cancel(): " + transid);
		super.cancel(context, transid);
	}

	/**
	 * Looks for an existing Remedy connection on the current thread, and
	 * creates one if it does not exist (or has expired)
	 * @param context		Current ARPluginContext object
	 */
	private void checkConnection(ARPluginContext context)
	{
		// A missing connection is created. An existing one is probed with login(), and an
		// ARException leads to a reconnect. initializeARConnection can still leave conn null, so
		// callers that must have it check again (getTableMetaData does).
		if (conn == null)
			initializeARConnection(context);
		else
		{
			try
			{
				conn.login();
			}
			catch (ARException e)
			{
				initializeARConnection(context);
			}
		}
	}

	/**
	 * Do some cleanup after each call if a vendor needs to do so.
	 * For example, if connection pooling is done for a vendor connection
	 * object, it would be returned to the pool, etc.
	 * Does not guarantee an acknowledgement from the datasource.
	 *  
	 * @param context	The AR plug-in context object
	 * @param transid	Unique Vendor transaction identifier for this request 
	 */
	public void commit(ARPluginContext context, long transid) throws ARException
	{
		Functions.logMessage(context,0,"commit(): " + transid);
		super.commit(context, transid);
	}

	/**
	 * Processes the creation of an entry on the associated table record.
	 * Returns entry ID for newly created record.
	 * 
	 * @param context 	The AR plug-in context object
	 * @param tableName	The name of the table records are being retrieved from 
	 * @param Fields	A list of ARVendorField objects that represent the fields on this form.
	 * @param transid	Unique identifier for this request
	 * @param newEntry	The Entry of the created record
	 * @return			Entry ID of the created record
	 * @throws 			ARException 
	 */
	public String createEntry(ARPluginContext context, String tableName, List<ARVendorField> fields, long transid, Entry newEntry ) throws ARException
	{
		// Flow: load settings and the table record, fill the create template, send it, then read
		// the new record's ID from the parsed response. Every failure ends as ARException 8790
		// with the error text, because this method must return an ID rather than a list.
		Functions.logMessage(context,0,"createEntry on " + tableName);
		// Settings are reloaded on every call, so edits on the config form take effect without
		// restarting the plug-in.
		getConfigDetails(context, false);
		// The element maps are instance fields, so they are cleared to keep a previous call's
		// elements from answering this call's request ID lookup.
		globalElementMap = new TreeMap<>();
		recordElementMap = new TreeMap<>();
		recordElementList = new ArrayList<>();
		// This first mapping uses the aplFieldMap left by the previous call. getTableMetaData
		// needs these values to append field values to the URL, and it then rebuilds aplFieldMap.
		// The mapping is therefore repeated afterwards with the fresh field settings.
		Map<String, Object> fieldNameValueMap = Functions.processEntry(newEntry, fields, aplFieldMap);
		fieldOptionalList = new ArrayList();
		// The "CREATE" operation makes only fields flagged for create URL appending add their
		// prefix, value and suffix to the URL.
		List<Entry> tableMetaDataList = this.getTableMetaData(context, tableName, fields, fieldNameValueMap, "CREATE", false, transid);
		fieldNameValueMap = Functions.processEntry(newEntry, fields, aplFieldMap);
		// A non-null list holds error entries that describe a bad table record, connection or URL.
		if (tableMetaDataList != null)
		{
			String message = Functions.getErrorString(fields, tableMetaDataList);
			throw new ARException(2, 8790, message);
		}
		// The body comes from the table's create template, with field values substituted between
		// templateFieldDelimiter markers as Functions.replaceTemplateValues decides.
		String createTemplate = Functions.replaceTemplateValues(tableCreateTemplate, fieldNameValueMap, fieldOptionalList, aplFieldMap, templateFieldDelimiter);
		// Success means the status equals tableCreateResponseCode (201 unless the table says
		// otherwise), unless AllowAllReturnCodes is set.
		List<Entry> restResultsList = this.makeRestCall(context, tableName, fields, tableCreateMethod, createTemplate, tableCreateResponseCode, fieldNameValueMap, transid);
		if (restResultsList != null)
		{
			String message = Functions.getErrorString(fields, restResultsList);
			throw new ARException(2, 8790, message);
		}		
		// "SpecifyElement" is returned as-is when no request ID element is configured. An empty
		// string instead means the configured element must be looked up in the response below.
		String requestID = "SpecifyElement";
		if (tableCreateRequestIDElement != null && !tableCreateRequestIDElement.isEmpty()) requestID = "";
		// HttpURLConnection throws from getInputStream for error statuses, so the error stream is
		// read instead; this keeps the body available when all return codes are allowed.
		InputStream is = null;
		try
		{
			is = webConn.getInputStream(); 
		}
		catch (IOException e) 
		{ 
			is = ((HttpURLConnection)webConn).getErrorStream();
		}
		byte[] bytes = Functions.processInputStream(context, is);
		// new String(bytes) decodes with the platform default charset.
		String output = new String(bytes).trim();
		if (outputRawResult) Functions.logMessage(context,0, "Raw Output: '" + output + "'");
		// The first non-blank character picks the parser: "<" for XML, "{" or "[" for JSON; any
		// other text is kept whole under the ROOT element.
		if (output.startsWith("<"))
		{
			is = Functions.stringToIS(output, webConn.getContentType());
			SAXParserFactory factory = SAXParserFactory.newInstance();
			XMLParser handler = new XMLParser(tableRecordIndicatorElement, skipLevelList, fields);
			try
			{
				// External entities are switched off before parsing, so the response text cannot
				// pull in external files or URLs.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser parser = factory.newSAXParser();
				parser.parse(is, handler);
			}
			catch (SAXException e)
			{
				String message = "SAXException: " + e.getMessage();
				throw new ARException(2, 8790, message);
			}
			catch (ParserConfigurationException e)
			{
				String message = "ParserConfigurationException: " + e.getMessage();
				throw new ARException(2, 8790, message);
			}
			catch (IOException e)
			{
				String message = "IOException parsing XML: " + e.getMessage();
				throw new ARException(2, 8790, message);
			}
			// The handler splits the elements into those outside the record indicator element
			// (global) and those inside it (one map per record); array values are joined with
			// arrayDelimiter.
			globalElementMap = handler.getGlobalElementMap(this.arrayDelimiter);
			recordElementMap = handler.getRecordElementMap(this.arrayDelimiter);
			recordElementList = handler.getRecordElementList();					
		}
		else if (output.startsWith("{") || output.startsWith("["))
		{
			JSONParser handler = null;
			// Unlike the XML handler, the JSON handler also takes the record indicator level, so
			// records can be found by depth as well as by name.
			handler = new JSONParser(fields, tableRecordIndicatorElement, tableRecordIndicatorLevel, skipLevelList);
			handler.parse(output, this.arrayDelimiter);
			globalElementMap = handler.getGlobalElementMap();
			recordElementMap = handler.getRecordElementMap();
			recordElementList = handler.getRecordElementList();		
		}
		else
		{
			globalElementMap.put("ROOT", output);
		}
		// A parser may return no global map, so an empty one is made before the response headers
		// are merged in as elements. Headers can then be used as request ID elements too.
		if (globalElementMap == null) globalElementMap = new TreeMap<>();
		globalElementMap.putAll(Functions.generateHeaderElements(webConn.getHeaderFields(), context, this.debug));
		((HttpURLConnection)webConn).disconnect(); 
		// The request ID is looked up first in the global elements, then in recordElementMap, then
		// in the first record. For example, with the element set to "id" and a reply of
		// {"id":"42"}, the global map yields "42".
		if (requestID.isEmpty() && globalElementMap != null)
		{//If reqID is empty, but we have a Map, let's check for the element, if it's not there, let's output its contents, so user can see what was returned.
			if (!globalElementMap.containsKey(this.tableCreateRequestIDElement))
			{
				Functions.logMessage(context, 0, "ReqID is Empty & GlobalElementMap is not, below are the contents of the map:");
				for (String elementName : globalElementMap.keySet())
					Functions.logMessage(context, 0, elementName + ": " + globalElementMap.get(elementName));
			}
			else
				requestID = globalElementMap.get(this.tableCreateRequestIDElement);				
		}
		else
		{
			// This branch also runs when no request ID element is configured (requestID is still
			// "SpecifyElement"), so it logs the parsed map for diagnosis.
			Functions.logMessage(context, 0, "Either RequestID is empty, or globalElementMap is:");
			Functions.logMessage(context, 0, "RequestID: " + requestID);
			Functions.logMessage(context, 0, "GlobalElementMap: " + globalElementMap);
		}
		if (requestID.isEmpty() && recordElementMap != null && recordElementMap.containsKey(this.tableCreateRequestIDElement)) requestID = recordElementMap.get(this.tableCreateRequestIDElement);
		if (requestID.isEmpty() && recordElementMap != null && recordElementMap.containsKey(this.tableCreateRequestIDElement) && recordElementList.size() > 0) requestID = recordElementList.get(0).get(this.tableCreateRequestIDElement);
		if (!requestID.equals("SpecifyElement") && !requestID.isEmpty() && this.debug) Functions.logMessage(context,0, "Record Created with Request ID '" + requestID + "'"); 
		// OutputUnusedElements is a built-in local field; any non-empty value dumps every returned
		// element to the log.
		String outputUnusedValue = (String)fieldNameValueMap.get("OutputUnusedElements");
		if (outputUnusedValue != null && !outputUnusedValue.isEmpty())
		{
			if (globalElementMap != null)
			{
				for (String element : globalElementMap.keySet())
					Functions.logMessage(context, 0, "Returned Element/Value: " + element + ":" + globalElementMap.get(element));
			}
			if (recordElementMap != null)
			{
				for (String element : recordElementMap.keySet())
					Functions.logMessage(context, 0, "Returned Element/Value: " + element + ":" + recordElementMap.get(element));
			}
		}
		// Returns the found ID, "SpecifyElement" when no element is configured, or "" when the
		// configured element was not in the response.
		return requestID;
	}

	/**
	 * Processes the deletion of an entry on the associated table record.
	 *
	 * @param context 	The AR plug-in context object
	 * @param tableName	The name of the table records are being retrieved from 
	 * @param Fields	A list of ARVendorField objects that represent the fields on this form.
	 * @param transid	Unique integer identifying this request
	 * @param EntryID	The Entry ID of which record to delete
	 * @throws 			ARException 
	 */
	public void deleteEntry(ARPluginContext context, String tableName, List<ARVendorField> fields, long transid, String entryID) throws ARException
	{
		Functions.logMessage(context, 0,"deleteEntry on " + tableName + " for entryId " + entryID);
		// Deletion needs the record's field values for the URL and template. Those come only from
		// the cache form (getEntry never calls the service), so only recently listed records can
		// be deleted.
		getConfigDetails(context, false);
		globalElementMap = new TreeMap<>();
		int[] fieldIDArray = new int[fields.size()];
		for (int i = 0; i < fields.size(); i++)
		{
			fieldIDArray[i] = fields.get(i).getFieldId();
		}
		// getEntry ignores the field ID array and returns the whole cached entry, from ResultList
		// first and then Cache.
		Entry entry = this.getEntry(context, tableName, fields, transid, entryID, fieldIDArray);
		if (entry == null)
			throw new ARException(2, 8790, "Entry " + entryID + " not found on " + tableName);
		Map<String, Object> fieldNameValueMap = Functions.processEntry(entry, fields, aplFieldMap);
		fieldOptionalList = new ArrayList();
		// "DELETE" makes only fields flagged for delete URL appending add to the URL; the delete
		// template is then filled from the same cached values.
		List<Entry> tableMetaDataList = this.getTableMetaData(context, tableName, fields, fieldNameValueMap, "DELETE", false, transid);
		if (tableMetaDataList != null)
		{
			String message = Functions.getErrorString(fields, tableMetaDataList);
			throw new ARException(2, 8790, message);
		}		
		String deleteTemplate = Functions.replaceTemplateValues(tableDeleteTemplate, fieldNameValueMap, fieldOptionalList, aplFieldMap, templateFieldDelimiter);
		// Success is tableDeleteResponseCode, 200 unless the table record says otherwise.
		List<Entry> restResultsList = this.makeRestCall(context, tableName, fields, tableDeleteMethod, deleteTemplate, tableDeleteResponseCode, fieldNameValueMap, transid);
		if (restResultsList != null)
		{
			String message = Functions.getErrorString(fields, restResultsList);
			throw new ARException(2, 8790, message);
		}	
		((HttpURLConnection)webConn).disconnect(); 
	}
	/**
	 * Generates the list of entries to return with an error message
	 */
	private List<Entry> generateErrorEntryList(String message, List<ARVendorField> fields, boolean debug, ARPluginContext context, String tableName, String encodedUrl, long transid) throws ARException
	{
		// Builds a single entry whose ErrorOutput field holds the message and whose ReturnCode
		// field holds the last HTTP status. Its ID comes from generateEntryID(1, transid).
		List<Entry> errorEntryResultsList = new ArrayList();
		List<String> errorEntryIDResultsList = new ArrayList<>();
		boolean addEntry = false;
		String userName = Functions.setUserName(context);
		Entry entry = new Entry();
		// When fields is null or has no ErrorOutput field, no entry ID is recorded, and the
		// message is thrown as ARException 8790 instead.
		if (fields != null)
		{
			for (ARVendorField field : fields) 
			{
				if (field.getName().equals("ErrorOutput")) 
				{
					String entryID = (Functions.generateEntryID(1, transid));
					entry.setEntryId(entryID);
					entry.put(1, new Value(entryID, DataType.CHAR));
					entry.put(field.getFieldId(), new Value(message, DataType.CHAR));
					errorEntryIDResultsList.add(entry.getEntryId());
					addEntry = true;
				}
				else if (field.getName().equals("ReturnCode"))
				{
					entry.put(field.getFieldId(), new Value(responseCode, DataType.INTEGER));
				}
			}
			// The error entry is cached under the current encoded URL. On the next list call,
			// getListEntryWithFields finds that its ErrorOutput is non-empty and deletes it rather
			// than serving it.
			if (tableName != null)
				manageCacheEntry(context, encodedUrl, null, tableName, entry.getEntryId(), "Cache", userName, entry, "Add", false);
		}
		if (errorEntryIDResultsList.size() == 0)
			throw new ARException(2, 8790, message);
		else
		{
			if (addEntry)
				errorEntryResultsList.add(entry);
			return errorEntryResultsList;
		}
	}

	/**
	 * Downloads an attachment from the given URL; a URL starting with "/" is resolved against the table URL's root.
	 */
	private AttachmentValue getAttachment(ARPluginContext context, String fileName, String urlS, List<ARVendorField> fields, String tableName, long transid) throws ARException
	{
		// Downloads attachment content for getBLOB. Every failure is logged and returns null
		// instead of throwing.
		if (this.debug) Functions.logMessage(context, 0, "Initializing getAttachment call");
		// Passing a null operation appends no field values to the URL, but the call still loads
		// auth, proxy, SSL and timeout settings. The URL fields it sets are overwritten below.
		List<Entry> tableMetaDataList = this.getTableMetaData(context, tableName, fields, null, null, false, transid);
		if (tableMetaDataList != null)
		{
			String message = Functions.getErrorString(fields, tableMetaDataList);
			throw new ARException(2, 8790, message);
		}
		webConn = null;
		if (urlS.startsWith("/"))
		{
			try 
			{
				URL tempURL = new URL(this.tableURL);
				String urlRoot = tempURL.getProtocol() + "://" + tempURL.getHost();
				if (tempURL.getPort() > 0) urlRoot = urlRoot + ":" + tempURL.getPort();
				urlRoot = urlRoot + "/";
				urlS = urlRoot + urlS.substring(1);
			} 
			catch (MalformedURLException e){}
		}
		// The attachment URL is used as given, without Functions.encodeURL. setupWebConnection
		// reads encodedUrl to decide on the https certificate bypass.
		this.encodedUrl = urlS;
		try
		{
			url = new URL(this.encodedUrl);
		}
		catch (MalformedURLException e)
		{
			String message = "URL: " + encodedUrl + System.lineSeparator() + "MalformedURLException during getAttachment: " + e.getMessage();
			Functions.logMessage(context,2,message);
			return null;
		}
		String method = "GET";
		// A null field map means the custom header template is sent without field values
		// substituted.
		List<Entry> setupEntry = this.setupWebConnection(context, method, fields, tableName, null, transid);		
		if (setupEntry != null) return null;
		try
		{
			if (this.debug) Functions.logMessage(context, 0, "Executing request");
			webConn.connect(); 
		}
		catch (IOException e)
		{
			String message = "IOException connecting to URL during getAttachment: " + e.getMessage();
			Functions.logMessage(context,2,message);
			return null;
		}
		// This local status shadows the responseCode field, so attachment downloads never change
		// the ReturnCode reported elsewhere.
		int responseCode = 0;
		String responseMessage = null;
		try
		{
			responseCode = ((HttpURLConnection)webConn).getResponseCode();
			responseMessage = ((HttpURLConnection)webConn).getResponseMessage();
			
		}
		catch (IOException e)
		{
			String message = "IOException getting response during getAttachment: " + e.getMessage();
			Functions.logMessage(context,2,message);
			return null;
		}
		// Only 200 counts as success here, whatever response codes the table record allows.
		if (responseCode != HttpURLConnection.HTTP_OK)
		{
			if (this.debug) 
			{
				Functions.logMessage(context,2, "Failed : HTTP error code : "	+ responseCode);
				Functions.logMessage(context,2, "Method: " + method);
				Functions.logMessage(context,2, "URL: " + urlS);
				Functions.logMessage(context,2, "Error Message: " + responseMessage);
			}
			return null;
		}
		if (this.debug) Functions.logMessage(context, 0, "Request Complete");	
		InputStream is = null;
		byte[] bytes = null;
		try
		{
			try 
			{ 
				is = webConn.getInputStream();
			}
			catch (IOException e) 
			{ 
				is = ((HttpURLConnection)webConn).getErrorStream();
			}
			bytes = Functions.processInputStream(context, is);
		}
		finally
		{
			// The stream is closed even when reading fails; a failed close discards the bytes
			// already read.
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					Functions.logMessage(context,2,"Error closing InputStream during getAttachment: " + e.getMessage());
					return null;
				}
			}
		}
		if (bytes != null)
		{
			// The downloaded bytes become the attachment content, with the cached file name and
			// the byte count as its original size.
			AttachmentValue av = new AttachmentValue(bytes);
			av.setName(fileName);
			av.setOriginalSize(bytes.length);
			return av;
		}
		else
		{
			Functions.logMessage(context,2,"Returning NULL bytes");
			return null;
		}
	}
	
	/**
	 * Obtains the BLOB off an attachment field on a table record.
	 * The result object's setName method should be called to set the file name being retrieved. 
	 * 
	 * @param context 	The AR plug-in context object
	 * @param tableName	The name of the table records are being retrieved from 
	 * @param Fields	A list of ARVendorField objects that represent the fields on this form.
	 * @param transid	Unique integer identifying this request
	 * @param entryID	Entry id of the entry to be retrieved
	 * @param fieldID	FieldID of the field to be retrieved.
	 * @throws 			ARException 
	 * @return 			Returns the BLOB of the retrieved field if it is an attachment field, otherwise null.
	 */
	public AttachmentValue getBLOB(ARPluginContext context, String tableName, List<ARVendorField> fields, long transid, String entryID, int fieldID) throws ARException
	{
		// Serves attachment content from the cached entry for the record.
		Functions.logMessage(context,0,"getBlob() on " + tableName + " on entryId " + entryID);
		getConfigDetails(context, false);
		int[] fieldIDs = {fieldID};
		// Only the cached copy is consulted; a record that is no longer cached raises ARException
		// 8790.
		Entry entry = this.getEntry(context, tableName, fields, transid, entryID, fieldIDs);
		if (entry == null)
			throw new ARException(2, 8790, "Entry " + entryID + " not found on " + tableName);
		Value value = entry.get(fieldID);
		// Checked both by DataType and by its integer code 11, the code getMultipleFields gives
		// attachment fields.
		if (value.getDataType() != DataType.ATTACHMENT && value.getDataType().toInt() != 11)
		{
			Functions.logMessage(context,0,fieldID + " is not an Attachment field: " + value.getDataType());
			return null;
		}
		// A cached attachment either already holds the bytes (the AttBytes element was mapped
		// during the list call) or holds only a name and the URL stored with setFilePath. The URL
		// is then downloaded now.
		AttachmentValue av = (AttachmentValue)value.getValue();
		if (av.getContent() != null)
			return av;
		else
		{
			String attFileName = av.getName();
			String attURL = av.getValueFileName();
			return getAttachment(context, attFileName, attURL, fields, tableName, transid);
		}
	}
	
	/**
	 * Loads all configurable settings and sets values for internal variables.
	 * @param context 	The AR plug-in context object
	 * @param log 		Boolean value telling us whether or not this is the initial load.  If it is, some details will be logged to the ARLog
	 */
	private void getConfigDetails(ARPluginContext context, boolean log)
	{
		// Every setting is reset to its default first, so a setting removed from the config form
		// falls back to the default on the next call. Precedence from low to high is: defaults,
		// ar.cfg entries, plug-in config items, then config form records.
		alwaysLogDetails = false;
		arrayDelimiter = ",";
		cacheForm = "APL:RestfulVendorForms:Cache";
		configForm =  "APL:RestfulVendorForms:Config";
		fieldForm = "APL:RestfulVendorForms:Fields";
		functionForm =  "APL:RestfulVendorForms:Functions";
		keepCacheSeconds = 86400;
		keepResultSeconds = 300;
		keyStoreAlgorithm =  "PKIX";
		keyStoreFile = "";
		keyStoreFormat = "PKCS12";
		keyStorePass =  "";
		keyStoreProtocol =  "TLS";
		outputRawResult = false;
		proxyPass = "";
		proxyPort = 0;
		proxySever = "";
		proxyUser = "";
		remedyServerName = "localhost";
		remedyServerPort = 0;
		tableForm = "APL:RestfulVendorForms:Table";
		templateFieldDelimiter = "|";
		timeout = 90;
		// The proxy is rebuilt below only when both ProxyServer and ProxyPort are set; otherwise
		// requests go direct.
		proxy = null;
		if (log)
			Functions.logMessage(context,0,"Initializing plug-in: APLRestfulARDBCPlugin version " + version);
		// configMap stays empty until the config form is read, so processConfig calls before that
		// only see plug-in config items.
		Map<String, String> configMap = new HashMap<>();
		String value = null;	
		value = null;
		// Server-Connect-Name wins over Server-Name; both are read from the AR server's
		// configuration through the context.
		if (context != null)
			value = context.getARConfigEntry("Server-Connect-Name");
		if (value != null && !value.isEmpty())
			remedyServerName = value;
		else
		{
			if (context != null)
				value = context.getARConfigEntry("Server-Name");
			if (value != null && !value.isEmpty())
				remedyServerName = value;
		}
		value = processConfig(context, "RemedyServerName", configMap);
		if (value != null)
			remedyServerName = value;
		// RemedyUser and RemedyPass must be known before the first connection, so they can only
		// come from plug-in config items. They are not among the defaults reset above, so once set
		// they persist.
		value = processConfig(context, "RemedyUser", configMap);
		if (value != null && !value.isEmpty())
			remedyUser = value;
		value = processConfig(context, "RemedyPass", configMap);
		if (value != null && !value.isEmpty())
			remedyPass = value;
		value = null;
		if (context != null)
			value = context.getARConfigEntry("TCD-Specific-Port");
		Integer tcdPort = null;
		if (value != null && !value.isEmpty())
		{
			try 
			{
				tcdPort = Integer.parseInt(value);
				remedyServerPort = tcdPort;
			} 
			catch (Exception e) 
			{
				if (log)
					Functions.logMessage(context,2,"Error setting TCP Port from ar.cfg setting TCD-Specific-Port: " + e.getMessage());
			}
		}
		value = processConfig(context, "RemedyServerPort", configMap);
		if (value != null)
		{
			try 
			{
				tcdPort = Integer.parseInt(value);
				remedyServerPort = tcdPort;
			} 
			catch (Exception e){}
		}
		// The connection is made here, with the server name and port known so far, because the
		// remaining settings live on AR forms.
		checkConnection(context);
		value = processConfig(context, "ConfigForm", configMap);
		if (value != null)
			configForm = value;
		else
		{
			// When no ConfigForm setting exists, Functions.getFormName is given the config field
			// IDs and the default form name to decide which form to use.
			value = Functions.getFormName(context, conn, APLConstants.configFields, configForm);
			if (value != null)
				configForm = value;
		}
		if (log)
			Functions.logMessage(context,0,"ConfigForm used will be " + configForm);
		List<Entry> configEntryList = null;
		try
		{
			// Only active records are read. Each one supplies a name and value pair, records with
			// a null name or value are skipped, and an ARException leaves configMap empty so
			// defaults and plug-in items apply.
			configEntryList = conn.getListEntryObjects(configForm, APLConstants.statusActiveQual, 0, 0, null, APLConstants.configFields, false, null);
			for (Entry entry : configEntryList)
			{
				Value entryKey = entry.get(APLConstants.fidConfigName);
				Value entryValue = entry.get(APLConstants.fidConfigValue);
				if (entryKey == null || entryKey.getDataType() == DataType.NULL || entryValue == null || entryValue.getDataType() == DataType.NULL)
					continue;
				configMap.put(entryKey.toString(), entryValue.toString());
			}
		}
		catch (ARException e){};
		// Server name and port are read again so config form values take precedence. The
		// connection already open is not rebuilt here; the new values apply when
		// initializeARConnection next runs.
		value = processConfig(context, "RemedyServerName", configMap);
		if (value != null)
			remedyServerName = value;
		value = processConfig(context, "RemedyServerPort", configMap);
		if (value != null)
		{
			try 
			{
				tcdPort = Integer.parseInt(value);
				remedyServerPort = tcdPort;
			} 
			catch (Exception e) 
			{
				if (log)
					Functions.logMessage(context,2,"Error setting TCP Port: " + e.getMessage());
			}
		}
		String serverOut = "Remedy server name being used is '" + remedyServerName + "'";
		if (remedyServerPort > 0)
			serverOut = serverOut + " on port " + remedyServerPort;
		if (log)
			Functions.logMessage(context,0,serverOut);
		value = processConfig(context, "TableForm", configMap);
		if (value != null)
			tableForm = value;
		else
		{
			value = Functions.getFormName(context, conn, APLConstants.tableFields, tableForm);
			if (value != null)
				tableForm = value;
		}
		if (log)
			Functions.logMessage(context,0,"TableForm used will be " + tableForm);	
		value = processConfig(context, "FieldForm", configMap);
		if (value != null)
			fieldForm = value;
		else
		{
			value = Functions.getFormName(context, conn, APLConstants.fieldFields, fieldForm);
			if (value != null)
				fieldForm = value;
		}
		if (log)
			Functions.logMessage(context,0,"FieldForm used will be " + fieldForm);	
		value = processConfig(context, "CacheForm", configMap);
		if (value != null)
			cacheForm = value;
		else
		{
			value = Functions.getFormName(context, conn, APLConstants.cacheFields, cacheForm);
			if (value != null)
				cacheForm = value;
		}
		if (log)
			Functions.logMessage(context,0,"CacheForm used will be " + cacheForm);	
		value = processConfig(context, "FunctionForm", configMap);
		if (value != null)
			functionForm = value;
		else
		{
			value = Functions.getFormName(context, conn, APLConstants.functionFields, functionForm);
			if (value != null)
				functionForm = value;
		}
		if (log)
			Functions.logMessage(context,0,"FunctionForm used will be " + functionForm);	
		// Numbers that fail to parse are ignored silently, leaving the defaults of 86400 cache
		// seconds and 300 result seconds.
		value = processConfig(context, "KeepCacheSeconds", configMap);
		if (value != null)
		{
			try {keepCacheSeconds = Integer.parseInt(value);} catch (Exception e){}
		}
		if (log)
			Functions.logMessage(context,0,"Cache will be stored for " + keepCacheSeconds + " seconds");	
		value = processConfig(context, "KeepResultSeconds", configMap);
		if (value != null)
		{
			try {keepResultSeconds = Integer.parseInt(value);} catch (Exception e){}
		}
		if (log)
			Functions.logMessage(context,0,"Results will be stored for " + keepResultSeconds + " seconds");	
		value = processConfig(context, "AlwaysLogDetails", configMap);
		if (value != null)
		{
			alwaysLogDetails = Boolean.parseBoolean(value);
		}
		if (log)
			Functions.logMessage(context,0,"AlwaysLogDetails is set to " + alwaysLogDetails);	
		value = processConfig(context, "OutputRaw", configMap);
		if (value != null)
			outputRawResult = Boolean.parseBoolean(value);
		if (log)
			Functions.logMessage(context,0,"OutputRaw is set to " + outputRawResult);	
		// Timeout is in seconds; setupWebConnection multiplies it by 1000 and a table record's own
		// Timeout field can override it.
		value = processConfig(context, "Timeout", configMap);
		if (value != null)
		{
			try {timeout = Integer.parseInt(value);} catch (Exception e){}
		}
		if (log)
			Functions.logMessage(context,0,"Timeout for calls will be " + timeout + " seconds");	
		String configProxyServer = processConfig(context, "ProxyServer", configMap);
		String configProxyPort = processConfig(context, "ProxyPort", configMap);
		String configProxyUser = processConfig(context, "ProxyUser", configMap);
		String configProxyPass = processConfig(context, "ProxyPass", configMap);
		// The proxy is configured only when both server and port are non-empty. Proxy credentials
		// are kept only when both user and password are non-empty, since proxyUser was reset to ""
		// above.
		if (configProxyServer != null && configProxyPort != null && !configProxyServer.isEmpty() && !configProxyPort.isEmpty())
		{
			try 
			{
				proxySever = configProxyServer;
				proxyPort = Integer.parseInt(configProxyPort);
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxySever, proxyPort));
				serverOut = "Proxy server being used is '" + proxySever + "' on port " + proxyPort;
				if (configProxyUser != null && configProxyPass != null && !configProxyUser.isEmpty() && !configProxyPass.isEmpty())
				{
					proxyUser = configProxyUser;
					proxyPass = configProxyPass;
					serverOut = serverOut + " with username of " + proxyUser;
				}
				if (log)
					Functions.logMessage(context,0, serverOut);
			} 
			catch (Exception e) 
			{
				if (log)
					Functions.logMessage(context,2,"Error setting Proxy configurations, please verify all information is correct: " + e.getMessage());
			}
		}
		// The key store settings feed the client certificate setup in setupWebConnection, which is
		// used only when KeyStoreFile names a file. KeyStorePass is read but never logged.
		String configKeyStoreAlgorithm = processConfig(context, "KeyStoreAlgorithm", configMap);
		if (configKeyStoreAlgorithm != null)
			keyStoreAlgorithm = configKeyStoreAlgorithm;
		if (log)
			Functions.logMessage(context,0,"KeyStoreAlorithm is " + keyStoreAlgorithm);	
		String configKeyStoreFormat = processConfig(context, "KeyStoreFormat", configMap);
		if (configKeyStoreFormat != null)
			keyStoreFormat = configKeyStoreFormat;
		if (log)
			Functions.logMessage(context,0,"KeyStoreFormat is " + keyStoreFormat);	
		String configKeyStoreFile = processConfig(context, "KeyStoreFile", configMap);
		if (configKeyStoreFile != null)
			keyStoreFile = configKeyStoreFile;
		if (log)
			Functions.logMessage(context,0,"KeyStoreFile is " + keyStoreFile);	
		String configKeyStorePass = processConfig(context, "KeyStorePass", configMap);
		if (configKeyStorePass != null)
			keyStorePass = configKeyStorePass;
		String configKeyStoreProtocol = processConfig(context, "KeyStoreProtocol", configMap);
		if (configKeyStoreProtocol != null)
			keyStoreProtocol = configKeyStoreProtocol;
		if (log)
			Functions.logMessage(context,0,"KeyStoreProtocol is " + keyStoreProtocol);
		// TemplateFieldDelimiter marks field names inside body and header templates.
		// ArrayDelimiter joins repeated element values in the parsers.
		String configTemplateFieldDelimiter = processConfig(context, "TemplateFieldDelimiter", configMap);
		if (configTemplateFieldDelimiter != null)
			templateFieldDelimiter = configTemplateFieldDelimiter;
		if (log)
			Functions.logMessage(context,0,"TemplateFieldDelimiter is " + templateFieldDelimiter);
		String configArrayDelimiter = processConfig(context, "ArrayDelimiter", configMap);
		if (configArrayDelimiter != null)
			arrayDelimiter = configArrayDelimiter;
		if (log)
			Functions.logMessage(context,0,"ArrayDelimiter is " + arrayDelimiter);
	}
	
	/**
	 * Retrieves a record using the provided entry ID.
	 * Returns entry (record)
	 * 
	 * @param context 	The AR plug-in context object
	 * @param tableName	The name of the table records are being retrieved from 
	 * @param Fields	A list of ARVendorField objects that represent the fields on this form.
	 * @param transid	Unique integer identifying this request
	 * @param EntryID	Identifying value of the record being retrieved
	 * @param fieldIDs	Specify individual fields to return, if null, return all
	 */
	public Entry getEntry(ARPluginContext context, String tableName, List<ARVendorField> fields, long transid, String entryID, int[] fieldIDs) throws ARException
	{
		// Never calls the service. It returns the cached copy of the record for this user, first
		// from the ResultList records written by the last list call, then from Cache records.
		Functions.logMessage(context,0,"getEntry() on " + tableName + " for entryId " + entryID);
		getConfigDetails(context, false);
		String userName = Functions.setUserName(context);
		// Passing the user name adds it to the qualifier, so one user's result list cannot answer
		// another user's lookup. The fieldIDs argument is not used, so the whole cached entry is
		// returned.
		Entry cacheEntry = manageCacheEntry(context, null, null, tableName, entryID, "ResultList", userName, null, "Get", false);
		if (cacheEntry != null)
		{
			Functions.logMessage(context,0,"Found ResultList entry");
			return cacheEntry;
		}
		else
		{
			cacheEntry = manageCacheEntry(context, null, null, tableName, entryID, "Cache", userName, null, "Get", false);
			if (cacheEntry != null)
			{
				Functions.logMessage(context,0,"Found Cache entry");
				return cacheEntry;
			}
			else
				return null;
		}
	}

	/**
	 * Retrieves statistics on a list of records
	 * Returns list of statistics information about the records in a record set
	 * 
	 * @param context 	The AR plug-in context object
	 * @param tableName	The name of the table records are being retrieved from 
	 * @param Fields	A list of ARVendorField objects that represent the fields on this form.
	 * @param transid	Unique integer identifying this request
	 * @param qual		Filter information to be used to determine which records match
	 * @param fieldIDs	Fields to group the statistics by
	 */
	//Called from Remedy
	public List<StatisticsResultInfo> getEntryStatistics(ARPluginContext context, String tableName, List<ARVendorField> fields, long transid, QualifierInfo qual, ArithmeticOrRelationalOperand operand, int statistic, int[] fieldIDs ) throws ARException
	{
		// Only loads settings before delegating to the base plug-in; statistics are not computed
		// from the REST data.
		Functions.logMessage(context,0,"getEntryStatistics() on " + tableName);
		getConfigDetails(context, false);
		return super.getEntryStatistics(context, tableName, fields, transid, qual, operand, statistic, fieldIDs);
	}
	
	/**
	 * Returns cached entry list results.
	 * 
	 * @param context 		The AR plug-in context object
	 * @param tableName		The name of the table to return cache entries from, if null then only the entry type is matched
	 * @param url 			The URL the cache entries were stored for
	 * @param body 			The request body, its alphanumeric characters are appended to the URL
	 * @param entryType 	The type of entry (Cache or ResultList)
	 * @param light			Whether to only return minimum info (table name, entryID) or all (cache time, cached entry available, etc).
	 */
	private List<Entry> getListCacheEntry(ARPluginContext context, String tableName, String url, String body, String entryType, boolean light)
	{
		// With a null table name every record of the given type is returned. Otherwise table, URL
		// plus body, and type must all match. Returns null when the query fails.
		checkConnection(context);
		QualifierInfo qual = null;
		if (tableName == null)
			qual = Functions.getQualifierInfo(APLConstants.fidCacheEntryType, entryType, 1);
		else
		{
			if (body != null)
			{
				body = body.replaceAll("[^a-zA-Z0-9]", "");
				url = url + body;
			}
			QualifierInfo tableQual = Functions.getQualifierInfo(APLConstants.fidCacheTableName, tableName, 1);
			QualifierInfo urlQual = Functions.getQualifierInfo(APLConstants.fidCacheURL, url, 1);
			QualifierInfo entryTypeQual = Functions.getQualifierInfo(APLConstants.fidCacheEntryType, entryType, 1);
			QualifierInfo qual1 = new QualifierInfo(1, tableQual, urlQual);
			qual = new QualifierInfo(1, qual1, entryTypeQual);
		}	
		List<Entry> entryList = null;
		try 
		{	
			// The light field list is used for housekeeping, which needs only IDs, table names and
			// dates; the full list also brings back the serialized entry.
			if (light)
				entryList = conn.getListEntryObjects(cacheForm, qual, 0, 0, null, APLConstants.cacheFieldsLight, false, null);
			else
				entryList = conn.getListEntryObjects(cacheForm, qual, 0, 0, null, APLConstants.cacheFields, false, null);
			return entryList;
		} 
		catch (ARException e) 
		{
			Functions.logMessage(context,2,"Error getting CacheEntry: " + e.getMessage());
			return null;
		}
	}
	
	/**
	 * Retrieve a set of records that match the qualification information provided.
	 * The number of records returned should be at least startAt plus maxReturn, but
	 * cannot be more then startAt plus maxReturn plus one more to indicate that there
	 * are more records available for the caller.  Use the numMatches parameter to provide
	 * feedback to the caller (if thats required).
	 * Returns list of entries (records) that match search criteria
	 * 
	 * @param context 	The AR plug-in context object
	 * @param tableName	The name of the table records are being retrieved from 
	 * @param Fields	A list of ARVendorField objects that represent the fields on this form.
	 * @param transid	Unique integer identifying this request
	 * @param qual		Filter information to be used to determine which records match
	 * @param sortList	How to sort the results if necessary
	 * @param fieldList	Specify individual fields to return
	 * @param startAt	Start at record
	 * @param maxReturn	Number of records to return
	 * @param numMatches How many records I really got (App Maintained Only)
	 * @throws 			ARException 
	 */
	public List<Entry> getListEntryWithFields(ARPluginContext context, String tableName, List<ARVendorField> fields, long transid, QualifierInfo qual, List<SortInfo> sortList, List<EntryListFieldInfo> fieldList, int startAt, int maxReturn, OutputInteger numMatches) throws ARException
	{
		// Flow: turn the qualification into field values, load the table record and build the URL,
		// expire old cache records, serve matching cached entries or call the service and map the
		// response, then apply local filtering and paging and store ResultList copies for
		// getEntry.
		Functions.logMessage(context,0,"getListEntryWithFields() on " + tableName);
		Functions.logMessage(context,0,"Qualifier Info Raw: " + qual);
		getConfigDetails(context, false);
		globalElementMap = new TreeMap<>();
		recordElementMap = new TreeMap<>();
		recordElementList = new ArrayList<>();
		long start = System.currentTimeMillis();
		String userName = Functions.setUserName(context);
		List<Entry> entryList = new ArrayList<>();
		// Seconds, matching the cache records' create dates used in the expiry checks below.
		long now = System.currentTimeMillis()/1000;
		Map<String, Object> fieldNameValueMap = null;
		// Functions.parseQual turns the qualification into a field name to value map. A
		// "booleanResult" of "false" means the qualification cannot match, so null is returned
		// without calling the service.
		fieldNameValueMap = Functions.parseQual(qual, fields, context);
	    if (fieldNameValueMap.containsKey("booleanResult") && fieldNameValueMap.get("booleanResult").equals("false"))
	    	return null;
	    // The pluginFunctions pseudo-form never calls a web service. All its earlier cache records
	    // are deleted (delete by table name ignores the entry type), then the function result is
	    // stored and returned as the only entry.
	    if (tableName.equals("pluginFunctions"))// Remove old entries and return result table of matching
	    {
	    	manageCacheEntry(context, null, null, tableName, null, "ResultList", null, null, "Delete", false);
	    	Entry entry = pluginFunctions(fieldNameValueMap, context, transid);
	    	if (entry != null)
	    	{
		    	manageCacheEntry(context, null, null, tableName, entry.getEntryId(), "ResultList", userName, entry, "Add", false);
		        entryList.add(entry);
	    	}
	        return entryList;
	    }
		fieldOptionalList = new ArrayList();
		// "GET" makes only fields flagged for get URL appending add their prefix, value and suffix
		// to the URL. Error entries from this call are returned only after the cache housekeeping
		// below.
		List<Entry> tableMetaDataList = this.getTableMetaData(context, tableName, fields, fieldNameValueMap, "GET", false, transid);
		// ResultList records live for keepResultSeconds. For example, with now at 1000000 and 300
		// seconds, the cutoff is 999700, and a record created at 999600 is deleted.
		long removeBefore = now - keepResultSeconds;
		List<Entry> resultsEntryList = this.getListCacheEntry(context, null, null, null, "ResultList", true);
		for (Entry entry : resultsEntryList)
		{
			Value cacheSubmitDateTimeValue = entry.get(APLConstants.fidCreateDate);
			long cacheTime = ((Timestamp)cacheSubmitDateTimeValue.getValue()).getValue();//Date created
			if (cacheTime < removeBefore)
			{
				manageCacheEntry(context, null, null, null, entry.getEntryId(), null, null, null, "Delete", false);
			}
		}
		// Cache records expire per table. The table record's CacheSeconds replaces
		// keepCacheSeconds, and the resulting cutoff, not the seconds, is remembered per table
		// name so the table form is read once per table.
		List<Entry> cacheEntryList = this.getListCacheEntry(context, null, null, null, "Cache", true);
		Map<String, Long> tableCacheSecondsMap = new HashMap<>();
		for (Entry entry : cacheEntryList)
		{
			removeBefore = now - keepCacheSeconds;
	        String curTableName = entry.get(APLConstants.fidCacheTableName).toString();
			int tableCacheSeconds = 0;
			long cacheTime = 0;
			if (tableCacheSecondsMap.containsKey(curTableName))
				removeBefore = tableCacheSecondsMap.get(curTableName);
			else
			{
				try 
				{
					int[] tableFields = {APLConstants.fidTableCacheSeconds};
					List<Entry> tableEntryList = conn.getListEntryObjects(tableForm, Functions.getActiveTableQual(curTableName), 0, 0, null, tableFields, false, null);
					// A cache record whose table has no active table record is deleted.
					if (tableEntryList.size() > 0)
					{
						Entry tableEntry = tableEntryList.get(0);
						Value tableCacheSecondsValue = tableEntry.get(APLConstants.fidTableCacheSeconds);
						tableCacheSeconds = keepCacheSeconds;
						if (tableCacheSecondsValue != null && tableCacheSecondsValue.getDataType() == DataType.INTEGER)
							tableCacheSeconds = tableCacheSecondsValue.getIntValue();
						// For example, with keepCacheSeconds 86400 and a table CacheSeconds of
						// 600, the cutoff becomes now - 600, so that table's records expire after
						// ten minutes.
						if (tableCacheSecondsValue.getDataType() == DataType.INTEGER && tableCacheSeconds != keepCacheSeconds)
							removeBefore = now - tableCacheSeconds;
						tableCacheSecondsMap.put(curTableName, removeBefore);
					}
					else
						manageCacheEntry(context, null, null, null, entry.getEntryId(), null, null, null, "Delete", false);
				} 
				catch (ARException e) 
				{
					Functions.logMessage(context,2,"Error getting tableCacheSeconds: " + e.getMessage());
				}
			}
			// A record without a readable create date keeps cacheTime 0, which is below any
			// cutoff, so it is deleted.
			Value cacheSubmitDateTimeValue = entry.get(APLConstants.fidCreateDate);
			if (cacheSubmitDateTimeValue != null && cacheSubmitDateTimeValue.getDataType() == DataType.TIME)
				cacheTime = ((Timestamp)cacheSubmitDateTimeValue.getValue()).getValue();//Date created
			
			if (cacheTime < removeBefore)
				manageCacheEntry(context, null, null, null, entry.getEntryId(), null, null, null, "Delete", false);
			else
				Functions.logMessage(context,0,"Cache Entry ID " + entry.getEntryId() + " on " + tableName + " not deleted: CacheTime: " + cacheTime + " RemoveBefore:" + removeBefore);
		}
		// The table record problem is reported only now, after housekeeping, as the list result
		// itself.
		if (tableMetaDataList != null)
			return tableMetaDataList;
		boolean outputUnusedElements = false;
		boolean bypassCache = false;
		// These built-in flag fields count as set for any non-empty value.
		String flagValue = (String)fieldNameValueMap.get("OutputUnusedElements");
		if (flagValue != null && !flagValue.isEmpty()) 
			outputUnusedElements = true;
		flagValue = (String)fieldNameValueMap.get("BypassCache");
		if (flagValue != null && !flagValue.isEmpty()) 
			bypassCache = true;
		long cacheTime = 0;
		// The get template is filled before the cache lookup because the body is part of the cache
		// key.
		String getTemplate = Functions.replaceTemplateValues(tableGetTemplate, fieldNameValueMap, fieldOptionalList, aplFieldMap, templateFieldDelimiter);
		cacheEntryList = this.getListCacheEntry(context, tableName, encodedUrl, getTemplate, "Cache", false);
		if (!bypassCache)
		{
			// Each cached entry is reused unless its ErrorOutput field holds text. Error entries
			// are deleted so the next call retries the service.
			for (Entry entry : cacheEntryList)
			{
				boolean errorField = false;
				boolean errorOccurred = false;
				int errorFieldID = 0;
				for (ARVendorField field : fields) 
				{
					if (field.getName().equals("ErrorOutput")) 
					{
						errorField = true;
						errorFieldID = field.getFieldId();
						break;
					}
				}
	        	Entry entryObject = Functions.deserializeEntryObject(context, entry.get(APLConstants.fidCacheEntryObject).toString());
				if (errorField)
				{
					Value errorValue = entryObject.get(errorFieldID);
					if (errorValue != null)
					{
						String error = errorValue.toString();
						if (!error.isEmpty())
							errorOccurred = true;
					}
				}
				if (errorOccurred)
				{
					cacheTime = 0;
					manageCacheEntry(context, null, null, null, entry.getEntryId(), null, null, null, "Delete", false);
				}
				else
				{
					if (debug) Functions.logMessage(context,0,"Using Cached results for entry " + entry.getEntryId());
					entryList.add(entryObject);
				}
			}
		}
		else
			manageCacheEntry(context, null, null, tableName, null, null, null, null, "Delete", false);
		// The service is called only when no usable cached entry exists; cached and fresh results
		// are never mixed.
		if (entryList.size() == 0) // No Cache found
		{
			if (debug) Functions.logMessage(context,0,"Retrieving results from Restful Service");
			// Error entries from the call are returned as the list result without caching further.
			List<Entry> restResultsList = this.makeRestCall(context, tableName, fields, tableGetMethod, getTemplate, tableGetResponseCode, fieldNameValueMap, transid);
			if (restResultsList != null)
				return restResultsList;
			InputStream is = null;
			try
			{
				is = webConn.getInputStream(); 
			}
			catch (IOException e) 
			{ 
				is = ((HttpURLConnection)webConn).getErrorStream();
			}
			byte[] bytes = Functions.processInputStream(context, is);
			String output = new String(bytes).trim();
			if (outputRawResult) Functions.logMessage(context,0, "Raw Output: '" + output + "'");
			if (output.startsWith("<"))
			{
				is = Functions.stringToIS(output, webConn.getContentType());
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// Unlike createEntry, the XML handler here gets no skip level list.
				XMLParser handler = new XMLParser(tableRecordIndicatorElement, null, fields);
				try
				{
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					SAXParser parser = factory.newSAXParser();
					parser.parse(is, handler);
				}
				catch (SAXException e)
				{
					String message = "SAXException parsing XML: " + e.getMessage();
					Functions.logMessage(context,2, message);
					// Parse failures become a cached error entry on the ErrorOutput field rather
					// than an exception, so the user sees the message in the list.
					return generateErrorEntryList(message, fields, this.debug, context, tableName, encodedUrl, transid);
				}
				catch (ParserConfigurationException e)
				{
					String message = "ParserConfigurationException parsing XML: " + e.getMessage();
					Functions.logMessage(context,2, message);
					return generateErrorEntryList(message, fields, this.debug, context, tableName, encodedUrl, transid);
				}
				catch (IOException e)
				{
					String message = "IOException parsing XML: " + e.getMessage();
					Functions.logMessage(context,2, message);
					return generateErrorEntryList(message, fields, this.debug, context, tableName, encodedUrl, transid);
				}
				globalElementMap = handler.getGlobalElementMap(this.arrayDelimiter);
				recordElementMap = handler.getRecordElementMap(this.arrayDelimiter);
				recordElementList = handler.getRecordElementList();				
			}
			else if (output.startsWith("{") || output.startsWith("["))
			{
				JSONParser handler = null;
				handler = new JSONParser(fields, tableRecordIndicatorElement, tableRecordIndicatorLevel, skipLevelList);
				handler.parse(output, this.arrayDelimiter);
				globalElementMap = handler.getGlobalElementMap();
				recordElementMap = handler.getRecordElementMap();
				recordElementList = handler.getRecordElementList();
			}
			else
			{
				// Plain text is kept only when the field form defines a ROOT element. With
				// BypassEncoding set, the marker "bytes" is stored instead, so an attachment field
				// whose AttBytes element is ROOT gets the raw response bytes.
				APLField aplField = null;
				if (aplFieldMap.containsKey("ROOT"))
				{
					aplField = aplFieldMap.get("ROOT");
					if (aplField.bypassEncoding())
						globalElementMap.put("ROOT", "bytes");
					else
						globalElementMap.put("ROOT", output);
				}
			}
	    	// A parser may return no global map. Response headers are then merged in, so they can
	    	// be mapped to fields like any element.
	    	if (globalElementMap == null) globalElementMap = new TreeMap<>();
			globalElementMap.putAll(Functions.generateHeaderElements(webConn.getHeaderFields(), context, this.debug));
			((HttpURLConnection)webConn).disconnect(); 
			// For example, three parsed records give three entries. No records but any global
			// element gives one entry built from global values only, and nothing at all gives
			// none.
			int recordCount = 0;
			if (recordElementList.size() > recordCount)
				recordCount = recordElementList.size();
			else if (globalElementMap.size() > 0 && recordCount == 0)
				recordCount = 1;
			if (this.debug)
			{
				Functions.logMessage(context,0,recordCount + " record(s) in resultset");
				outputElements(context);
			}
			Map<String, String> usedElements = new TreeMap<>();
			if (cacheTime <= 0) cacheTime = now;
			if (recordCount > 0)
			{
				int i = 1;
				// The do-while runs for i = 1 up to the record count. For three records, i takes
				// 1, 2 and 3 and stops at 4; with no records the body runs once, using global
				// values only.
				do
				{
					Entry entry = new Entry();
					String entryID = (Functions.generateEntryID(i, transid));
					entry.setEntryId(entryID);
					if (this.debug) Functions.logMessage(context,0,"Setting EntryID = " + entryID);
					// Local elements, including the built-in Debug, OutputUnusedElements and
					// BypassCache fields, copy the value from the qualification into the global
					// elements. The returned entry then echoes what was searched for.
					for (ARVendorField vendorField : fields)
					{
						String fieldName = vendorField.getName();
						APLField aplField = null;
						if (aplFieldMap.containsKey(fieldName))
							aplField = aplFieldMap.get(fieldName);
						// Fields without a field form record, such as EntryID, ErrorOutput or
						// ReturnCode, get a default APLField with no type or attachment settings.
						if (aplField == null)
							aplField = new APLField();
						if (aplField != null && aplField.isLocalElement())
						{
							globalElementMap.put(fieldName, (String)fieldNameValueMap.get(fieldName));
							if (this.debug) Functions.logMessage(context,0,"Adding LocalElement " + fieldName);
						}
					}
					globalElementMap.put("ReturnCode", String.valueOf(responseCode));
					for (ARVendorField vendorField : fields)
					{
						String fieldName = vendorField.getName();
						APLField aplField = null;
						if (aplFieldMap.containsKey(fieldName))
							aplField = aplFieldMap.get(fieldName);
						if (aplField == null)
							aplField = new APLField();
						int fieldID = vendorField.getFieldId();
						String fieldType = aplField.getType();
						String attFileNameElement = null;
						String attURLElement = null;
						String attSizeElement = null;
						String attByteElement = null;
						boolean localElement = false;
						if (aplField != null)
						{
							attFileNameElement = aplField.getAttFileName();
							attURLElement = aplField.getAttURL();
							attSizeElement = aplField.getAttSize();
							attByteElement = aplField.getAttBytes();
							fieldType = aplField.getType();
							localElement = aplField.isLocalElement();
						}
						if (fieldType == null) fieldType = "";
						if (attFileNameElement == null) attFileNameElement = "";
						if (attURLElement == null) attURLElement = "";
						if (attSizeElement == null) attSizeElement = "";
						if (attByteElement == null) attByteElement = "";
						String attFileName = "";
						String attURL = "";
						long attSize = 0;
						byte[] attBytes = null;
						// Every entry starts from the global value for the field; a value in the
						// matching record, handled further down, replaces it.
						String returnValue = globalElementMap.get(fieldName);
						// Field 1 always carries the generated entry ID.
						if (fieldID == 1)
							entry.put(fieldID, new Value(entryID, DataType.CHAR));
						Value value = null;
						if (fieldType.equalsIgnoreCase("ATTACHMENT"))
						{
							// Attachment details come from the elements the field form names for
							// file name, URL, size and bytes.
							if (!attFileNameElement.isEmpty() && globalElementMap.containsKey(attFileNameElement))
								attFileName = globalElementMap.get(attFileNameElement);
							if (!attURLElement.isEmpty() && globalElementMap.containsKey(attURLElement))
								attURL = globalElementMap.get(attURLElement);
							if (!attSizeElement.isEmpty() && globalElementMap.containsKey(attSizeElement))
								attSize = Long.valueOf(globalElementMap.get(attSizeElement));
							if (!attByteElement.isEmpty() && globalElementMap.containsKey(attByteElement))
								attBytes = bytes;
							if (attFileName != null)
							{
								if (attFileName.isEmpty()) attFileName = "notIdentified";
								if (attFileName.equalsIgnoreCase(attURL))
								{
									int fileNameStart = attFileName.lastIndexOf("/");
									if (fileNameStart > 0)
										attFileName = attFileName.substring(fileNameStart + 1);
								}
							}
							if (!attURL.isEmpty())
							{
								AttachmentValue av = new AttachmentValue();
								av.setName(attFileName);
								av.setFilePath(attURL);
								av.setOriginalSize(attSize);
								value = new Value(av, DataType.ATTACHMENT);
							}
							// When raw bytes are mapped, they replace the URL-only value built
							// just above, and the byte count becomes the size.
							if (attBytes != null)
							{
								attSize = attBytes.length;
								AttachmentValue av = new AttachmentValue();
								av.setName(attFileName);
								av.setFilePath("NA");
								av.setOriginalSize(attSize);
								av.setValue(attBytes);
								value = new Value(av, DataType.ATTACHMENT);
							}
							if (this.debug) Functions.logMessage(context,0,"Adding to " + entryID + ": " + fieldName + ": " + attFileName + " (" + attSize + ")");
							// The value stays null when neither a URL nor bytes were found.
							entry.put(fieldID, value);
						}
						else 
						{
							// Empty or missing global values are skipped. The type names are
							// compared ignoring case, and DATETIME values are handed to Value as
							// text.
							if (returnValue != null && !returnValue.isEmpty())
							{
								if (fieldType.equalsIgnoreCase("INT")) 
									value = new Value(returnValue, DataType.INTEGER);
								else if (fieldType.equalsIgnoreCase("DATETIME")) 
									value = new Value(returnValue, DataType.TIME);
								else
									value = new Value(returnValue, DataType.CHAR);
								if (this.debug) Functions.logMessage(context,0,"Adding to " + entryID + ": " + fieldName + ": '" + returnValue + "'");
								entry.put(fieldID, value);
							}
						}
						// usedElements records every element that fed a field, for the
						// OutputUnusedElements report below.
						if (globalElementMap.containsKey(fieldName))
							usedElements.put(fieldName, returnValue);
						// This local map shadows the recordElementMap field, and the
						// unused-element report further down reads the field, not this map.
						Map<String, String> recordElementMap = null;
						if (this.recordElementList.size() >= i)
						{
							recordElementMap = this.recordElementList.get(i - 1);
							String recordReturnValue = recordElementMap.get(fieldName);
							if  (recordElementMap.containsKey(fieldName))
								usedElements.put(fieldName, recordReturnValue);
							// The value is reset first, so when the record holds no URL the put
							// below replaces any attachment set from global elements with null.
							// Record attachments never use raw bytes.
							value = null;
							if (fieldType.equalsIgnoreCase("ATTACHMENT"))
							{
								if (!attFileNameElement.isEmpty() && recordElementMap.containsKey(attFileNameElement))
									attFileName = recordElementMap.get(attFileNameElement);
								if (!attURLElement.isEmpty() && recordElementMap.containsKey(attURLElement))
									attURL = recordElementMap.get(attURLElement);
								if (!attSizeElement.isEmpty() && recordElementMap.containsKey(attSizeElement))
									attSize = Long.valueOf(recordElementMap.get(attSizeElement));
								if (attFileName.isEmpty()) attFileName = "notIdentified";
								if (!attURL.isEmpty())
								{
									AttachmentValue av = new AttachmentValue();
									av.setName(attFileName);
									av.setFilePath(attURL);
									av.setOriginalSize(attSize);
									value = new Value(av, DataType.ATTACHMENT);
								}
								if (this.debug) Functions.logMessage(context,0,"Adding to " + entryID + ": " + fieldName + ": " + attFileName + " (" + attSize + ")");
								entry.put(fieldID, value);
							}
							else
							{
								// Record values are checked with Integer.parseInt, and the type
								// names must be upper case. A value such as "abc" for an INT or
								// DATETIME field becomes an empty Value instead of failing, while
								// "42" is kept.
								if (recordReturnValue != null && !recordReturnValue.isEmpty())
								{
									if (fieldType.equals("INT")) 
									{
										try 
										{
											Integer.parseInt(recordReturnValue);
											value = new Value(recordReturnValue, DataType.INTEGER);
										}
										catch (NumberFormatException e)
										{
											value = new Value();
										}
									}
									else if (fieldType.equals("DATETIME"))
									{
										try 
										{
											Integer.parseInt(recordReturnValue);
											value = new Value(recordReturnValue, DataType.TIME);
										}
										catch (NumberFormatException e)
										{
											value = new Value();
										}
									}
									else
										value = new Value(recordReturnValue, DataType.CHAR);
									if (this.debug) Functions.logMessage(context,0,"Adding to " + entryID + ": " + fieldName + ": '" + recordReturnValue + "'");
									entry.put(fieldID, value);
								}
							}
						}
					}	
					entryList.add(entry);
					// Each fresh entry is cached under the encoded URL plus the alphanumeric body,
					// the key the lookup above uses.
					this.manageCacheEntry(context, encodedUrl, getTemplate, tableName, entry.getEntryId(), "Cache", userName, entry, "Add", false);
					i++;
				}
				while ((i - 1) < this.recordElementList.size());
			}
			if (outputUnusedElements)
			{
				if (globalElementMap != null)
				{
					for (String element : globalElementMap.keySet())
					{
						if (!usedElements.containsKey(element))
							Functions.logMessage(context, 0, "Unused Global Element/Value: " + element + ":" + globalElementMap.get(element));
					}
				}
				if (recordElementMap != null)
				{
					for (String element : recordElementMap.keySet())
					{
						if (!usedElements.containsKey(element))
							Functions.logMessage(context, 0, "Unused Record Element/Value: " + element + ":" + recordElementMap.get(element));
					}
				}
			}
			if (cacheTime <= 0) cacheTime = now;
		}
		//Begin general processing for any entries retrieved
		List<Integer> elfiFieldIDs = new ArrayList<>();
		// fieldList holds the fields the AR client asked to see; only these and field 1 stay in
		// returned entries.
		for (EntryListFieldInfo elfi : fieldList)
			elfiFieldIDs.add(elfi.getFieldId());
		resultsEntryList = new ArrayList();
		List<Entry> resultsListEntryList = new ArrayList<>();
		int i = 1;
		int resultCount = 0;
		// Each entry, cached or fresh, is cloned twice: a copy trimmed to the requested fields to
		// return, and a full copy stored as a ResultList record for getEntry. Both are renumbered
		// by position i for this transaction.
		for (Entry curEntry : entryList)
		{
			Entry newResultsListEntry = (Entry)curEntry.clone();
			Entry newEntry = (Entry)curEntry.clone();
			String newEntryID = (Functions.generateEntryID(i, transid));
			newResultsListEntry.setEntryId(newEntryID);
			newEntry.setEntryId(newEntryID);
			for (Integer fieldID : elfiFieldIDs)
			{
				// Requested fields the service did not supply are returned as empty values.
				if (!newResultsListEntry.containsKey(fieldID))
					newResultsListEntry.put(fieldID, new Value());
			}
			for (ARVendorField field : fields)
			{
				if (!newEntry.containsKey(field.getFieldId()))
					newEntry.put(field.getFieldId(), new Value());
			}
			Iterator<Map.Entry<Integer, Value>> resultsListEntryIterator = newResultsListEntry.entrySet().iterator();			
			while(resultsListEntryIterator.hasNext()) 
			{
				Map.Entry<Integer, Value> resultsFieldsEntry = resultsListEntryIterator.next();
				// Removal goes through the iterator, because removing from the map while iterating
				// it directly would throw ConcurrentModificationException.
				if (!elfiFieldIDs.contains(resultsFieldsEntry.getKey()) && resultsFieldsEntry.getKey() != 1)
				{
					resultsListEntryIterator.remove();
				}
			}		
			// Functions.processLocalFilter decides whether the entry passes the qualification for
			// fields flagged LocalFilter. resultCount counts only passing entries, so paging
			// applies after filtering.
			if (Functions.processLocalFilter(qual, fields, fieldLocalFilterList, curEntry, context, true))
			{
				// Keeps entries with startAt <= resultCount <= startAt + maxReturn. For example,
				// startAt 0 and maxReturn 2 keep counts 0, 1 and 2: three entries, one more than
				// maxReturn. maxReturn 0 keeps just the entry at startAt.
				if ((resultCount >= startAt) && (resultCount - startAt <= maxReturn))
				{
					resultsListEntryList.add(newResultsListEntry);
					this.manageCacheEntry(context, null, null, tableName, newEntry.getEntryId(), "ResultList", userName, newEntry, "Add", false);
				}
				else if (this.debug) 
					Functions.logMessage(context,0,"startAt or maxReturn removed record: " + curEntry.getEntryId());
				resultCount++;
			}
			else if (this.debug)
				Functions.logMessage(context,0,"Local Filtering removing record: " + curEntry.getEntryId());
			i++;
		}
		long end = System.currentTimeMillis();
		long duration = end - start;
		if (this.debug) Functions.logMessage(context,0,"getListEntryWithFields took " + duration + " ms");
		// numMatches reports the entries returned, not the number that passed filtering.
		if (numMatches != null) numMatches.setValue(resultsListEntryList.size());
		return resultsListEntryList;
	}

	/**
	 * Returns list of forms that support VendorForms.
	 * 
	 * @param context 	The AR plug-in context object
	 * @return			List of forms that support VendorForms
	 * @throws 			ARException
	 */
	public List<VendorForm> getListForms(ARPluginContext context) throws ARException 
	{
		// The pluginFunctions pseudo-form is always listed first, followed by one form per active
		// table record, sorted by table name.
		Functions.logMessage(context, 0,"getListForms()");
		getConfigDetails(context, false);
		checkConnection(context);
		ArrayList<VendorForm> list = new ArrayList<>();
		List<SortInfo> tableSort = new ArrayList<>();
		tableSort.add(new SortInfo(APLConstants.fidTableName, 1));
		int[] tableFields = {APLConstants.fidTableName};
		List<Entry> tableEntryList = conn.getListEntryObjects(tableForm, APLConstants.statusActiveQual, 0, 0, tableSort, tableFields, false, null);
		String pluginName = context.getPluginInfo().getName();
		VendorForm form = new VendorForm(pluginName, "pluginFunctions");
		list.add(form);
		for (Entry entry : tableEntryList)
		{
		    form = new VendorForm(pluginName, entry.get(APLConstants.fidTableName).toString());
			list.add(form);
		}
		return list;
	}

	/**
	 * Returns a list of fields supported for the form.
	 * These fields represent information about the data retrieved from the vendor source.
	 * ARVendorField representations of AR System field definitions.
	 * 
	 * @param context 	The AR plug-in context object
	 * @param form		Mapped form for which fields are being retrieved 
	 * @return			List of fields supported by the form
	 * @throws 			ARException
	 */
	public List<ARVendorField> getMultipleFields(ARPluginContext context,VendorForm form) throws ARException 
	{
		// Field definitions: pluginFunctions gets fixed character fields. Every other table gets
		// six built-in fields plus one field per field form record for its GUID. Types map INT to
		// 2, DATETIME to 7, ATTACHMENT to 11, and anything else to 4 (character).
		Functions.logMessage(context, 0,"getMultipleFields() on " + form.getName());
		getConfigDetails(context, false);
		ArrayList<ARVendorField> fieldList = new ArrayList<>();
		String tableName = form.getTableName();
		// These fields match the names pluginFunctions reads from the field value map: Function,
		// Input1 to Input7 and Debug, plus Request ID and Output.
		if (tableName.equals("pluginFunctions"))
		{
			ARVendorField request = new ARVendorField("Request ID", 0, 4,new CharacterFieldLimit(0, 1, 3, "", "", 0));
			ARVendorField function = new ARVendorField("Function", 0, 4,new CharacterFieldLimit(0, 1, 3, "", "", 0));
			ARVendorField output = new ARVendorField("Output", 0, 4,new CharacterFieldLimit(0, 1, 3, "", "", 0));
			ARVendorField input1 = new ARVendorField("Input1", 0, 4,new CharacterFieldLimit(0, 1, 3, "", "", 0));
			ARVendorField input2 = new ARVendorField("Input2", 0, 4,new CharacterFieldLimit(0, 1, 3, "", "", 0));
			ARVendorField input3 = new ARVendorField("Input3", 0, 4,new CharacterFieldLimit(0, 1, 3, "", "", 0));
			ARVendorField input4 = new ARVendorField("Input4", 0, 4,new CharacterFieldLimit(0, 1, 3, "", "", 0));
			ARVendorField input5 = new ARVendorField("Input5", 0, 4,new CharacterFieldLimit(0, 1, 3, "", "", 0));
			ARVendorField input6 = new ARVendorField("Input6", 0, 4,new CharacterFieldLimit(0, 1, 3, "", "", 0));
			ARVendorField input7 = new ARVendorField("Input7", 0, 4,new CharacterFieldLimit(0, 1, 3, "", "", 0));
			ARVendorField debug = new ARVendorField("Debug", 0, 4,new CharacterFieldLimit(0, 1, 3, "", "", 0));
			fieldList.add(request);
			fieldList.add(function);
			fieldList.add(output); 
			fieldList.add(input1); 
			fieldList.add(input2); 
			fieldList.add(input3); 
			fieldList.add(input4); 
			fieldList.add(input5); 
			fieldList.add(input6); 
			fieldList.add(input7);
			fieldList.add(debug);
		}
		else
		{
			// Built-in fields present on every table form, read by name elsewhere:
			// OutputUnusedElements and BypassCache in getListEntryWithFields, ErrorOutput and
			// ReturnCode in generateErrorEntryList.
			ARVendorField entryField = new ARVendorField("EntryID", 0, 4,new CharacterFieldLimit(15, 1, 3, "", "", 0));
			ARVendorField outputUnusedElementsField = new ARVendorField("OutputUnusedElements", 0, 4,new CharacterFieldLimit(30, 1, 3, "", "", 0));
			ARVendorField bypassCacheField = new ARVendorField("BypassCache", 0, 4,new CharacterFieldLimit(30, 1, 3, "", "", 0));
			ARVendorField debugField = new ARVendorField("Debug", 0, 4,new CharacterFieldLimit(30, 1, 3, "", "", 0));
			ARVendorField errorOutput = new ARVendorField("ErrorOutput", 0, 4,new CharacterFieldLimit(30, 1, 3, "", "", 0));
			ARVendorField returnCode = new ARVendorField("ReturnCode", 0, 2,new IntegerFieldLimit(0, 1000));
			fieldList.add(entryField);
			fieldList.add(outputUnusedElementsField);
			fieldList.add(bypassCacheField);
			fieldList.add(debugField);
			fieldList.add(errorOutput);
			fieldList.add(returnCode);
			String tableGUID="";
			checkConnection(context);
			int[] tableFields = {APLConstants.fidGuid};
			List<Entry> tableEntryList = conn.getListEntryObjects(tableForm,Functions.getActiveTableQual(tableName),0,0,null,tableFields,false,null);
			// Exactly one active table record is required. Otherwise only the built-in fields are
			// returned and the problem is logged.
			if (tableEntryList != null && tableEntryList.size() == 1)
			{
				tableGUID = tableEntryList.get(0).get(APLConstants.fidGuid).toString();
				List<SortInfo> fieldSort = new ArrayList<>();
				fieldSort.add(new SortInfo(APLConstants.fidFieldName, 1));
				int[] fieldFields = {APLConstants.fidFieldName,APLConstants.fidFieldType};
				List<Entry> fieldEntryList = conn.getListEntryObjects(fieldForm,Functions.getActiveGUIDQual(tableGUID),0,0,fieldSort,fieldFields,false,null);
				for (Entry entry : fieldEntryList)
				{
					String fieldName = entry.get(APLConstants.fidFieldName).toString();
					String fieldType = entry.get(APLConstants.fidFieldType).toString();
					if (fieldType == null) fieldType = "";
					int type = 4;
					FieldLimit limit = null;
					if (fieldType.equalsIgnoreCase("INT"))
					{
						type = 2;
						limit = new IntegerFieldLimit(-2147483647, Integer.MAX_VALUE);
					}
					else if (fieldType.equalsIgnoreCase("DATETIME"))
					{
						type = 7;
						limit = new DateTimeFieldLimit();
					}
					else if (fieldType.equalsIgnoreCase("ATTACHMENT"))
					{
						type = 11;
						limit = new AttachmentFieldLimit();
					}
					else
					{
						limit = new CharacterFieldLimit(0, 1, 3, "", "",0);
					}
					ARVendorField field = new ARVendorField(fieldName, 0, type, limit);
					fieldList.add(field);
				}
			}
			else
			{
				Functions.logMessage(context, 2, "Unable to find record on " + tableForm + " for record '" + tableName + "'");
			}
		}
		return fieldList;
	}
	/**
	 * Queries the related table record for configuration details
	 * @param context 			The AR plug-in context object
	 * @param tableName			Name of table that is being tested
	 * @param fields			List of ARVendorField objects that represent the fields on this form.
	 * @param fieldNameValueMap Map of the data from the fields
	 * @return					List of entries (a single entry) telling success/failure
	 * @throws ARException 
	 */
	private List<Entry> getTableMetaData(ARPluginContext context, String tableName, List<ARVendorField> fields, Map<String, Object> fieldNameValueMap, String operation, boolean autoGenerate, long transid) throws ARException
	{
		// Loads the table record and its field records into instance and static fields, assembles
		// urlS and encodedUrl, and rebuilds aplFieldMap. Returns null on success, or error entries
		// (or throws) when the table record is missing or the URL is invalid. Every REST operation
		// needs it before makeRestCall.
		checkConnection(context);
		fieldLocalFilterList.clear();
		skipLevelList.clear();
		if (conn == null)
		{
			String message = "Unable to connect back into Remedy server to get table MetaData";
			Functions.logMessage(context, 2, message);
			return generateErrorEntryList(message, fields, false, context, tableName, "", transid);
		}
		List<Entry> tableEntry = conn.getListEntryObjects(tableForm, Functions.getActiveTableQual(tableName),
				0, 0, null, APLConstants.tableFields, false, null);
		// Exactly one active table record must match the name; zero or several fall through to the
		// error at the end.
		if (tableEntry.size() == 1)
		{
			tableRequestID = tableEntry.get(0).get(APLConstants.fidTableRequestID).toString();
			tableGUID = tableEntry.get(0).get(APLConstants.fidGuid).toString();
			tableURL = tableEntry.get(0).get(APLConstants.fidTableURL).toString();
			tableURLSuffix = tableEntry.get(0).get(APLConstants.fidTableURLSuffix).toString();
			tableRecordIndicatorElement = tableEntry.get(0).get(APLConstants.fidTableRecordIndicatorElement).toString();
			tableBasicUser = tableEntry.get(0).get(APLConstants.fidTableBasicUser).toString();
			tableRemedyServer = tableEntry.get(0).get(APLConstants.fidTableRemedyServer).toString();
			if (tableRemedyServer != null && !tableRemedyServer.isEmpty()) remedyServer = true; else remedyServer = false;
			tableCustomHeader = tableEntry.get(0).get(APLConstants.fidTableCustomHeader).toString();
			tableTimeoutS = tableEntry.get(0).get(APLConstants.fidTableTimeout).toString();
			tableGetMethod = tableEntry.get(0).get(APLConstants.fidTableGetMethod).toString();
			tableGetTemplate = tableEntry.get(0).get(APLConstants.fidTableGetTemplate).toString();
			tableCreateMethod = tableEntry.get(0).get(APLConstants.fidTableCreateMethod).toString();
			tableCreateTemplate = tableEntry.get(0).get(APLConstants.fidTableCreateTemplate).toString();
			tableSetMethod = tableEntry.get(0).get(APLConstants.fidTableSetMethod).toString();
			tableSetTemplate = tableEntry.get(0).get(APLConstants.fidTableSetTemplate).toString();
			tableDeleteMethod = tableEntry.get(0).get(APLConstants.fidTableDeleteMethod).toString();
			tableDeleteTemplate = tableEntry.get(0).get(APLConstants.fidTableDeleteTemplate).toString();
			tableCreateRequestIDElement = tableEntry.get(0).get(APLConstants.fidTableCreateRequestIDElement).toString();
			tableBypassSSLChecks = tableEntry.get(0).get(APLConstants.fidTableBypassSSLChecks).toString();
			tableBypassProxy = tableEntry.get(0).get(APLConstants.fidTableBypassProxy).toString();
			if (tableBypassSSLChecks != null && !tableBypassSSLChecks.isEmpty())
				bypassCertCheck = true;
			else
				bypassCertCheck = false;
			if (tableBypassProxy != null && !tableBypassProxy.isEmpty()) bypassProxy = true;	else bypassProxy = false;
			// A missing field value makes getIntValue fail with NullPointerException, which is
			// caught to apply the default. For example, an empty GetResponseCode gives 200.
			try{tableGetResponseCode = tableEntry.get(0).get(APLConstants.fidTableGetResponseCode).getIntValue();}
			catch (NullPointerException e){ tableGetResponseCode = HttpURLConnection.HTTP_OK;}
			try{tableCreateResponseCode =  tableEntry.get(0).get(APLConstants.fidTableCreateResponseCode).getIntValue();}
			catch (NullPointerException e){ tableCreateResponseCode = HttpURLConnection.HTTP_CREATED;}
			try{tableSetResponseCode =  tableEntry.get(0).get(APLConstants.fidTableSetResponseCode).getIntValue();}
			catch (NullPointerException e){ tableSetResponseCode = HttpURLConnection.HTTP_OK;}
			try{tableDeleteResponseCode =  tableEntry.get(0).get(APLConstants.fidTableDeleteResponseCode).getIntValue();}
			catch (NullPointerException e){ tableDeleteResponseCode = HttpURLConnection.HTTP_OK;}
			allowAllReturnCodesS = tableEntry.get(0).get(APLConstants.fidTableAllowAllReturnCodes).toString();
			Functions.logMessage(context,0,"AllowAll: " + allowAllReturnCodesS);
			if (allowAllReturnCodesS != null && !allowAllReturnCodesS.isEmpty()) allowAllReturnCodes = true;	else allowAllReturnCodes = false;	
			// Empty methods default to GET, POST, PUT and DELETE.
			if (tableGetMethod == null || tableGetMethod.isEmpty()) tableGetMethod = "GET";
			if (tableCreateMethod == null || tableCreateMethod.isEmpty()) tableCreateMethod = "POST";
			if (tableSetMethod == null || tableSetMethod.isEmpty()) tableSetMethod = "PUT";
			if (tableDeleteMethod == null || tableDeleteMethod.isEmpty()) tableDeleteMethod = "DELETE";
			try{tableRecordIndicatorLevel = tableEntry.get(0).get(APLConstants.fidTableRecordIndicatorLevel).getIntValue();}
			catch (NullPointerException e){ tableRecordIndicatorLevel = -1;}
			try
			{
				// For example, "1, 3" gives levels 1 and 3. Tokens that are not numbers are logged
				// and skipped, and a missing field value leaves the list empty.
				tableSkipElementLevels = tableEntry.get(0).get(APLConstants.fidTableSkipElementLevels).toString();
				String[] tokens = tableSkipElementLevels.split(",");
				for (String token : tokens)
				{
					String message = null;
					try
					{
						skipLevelList.add(Integer.valueOf(token.trim()));
					}
					catch (NumberFormatException e)
					{
						message = "Error while processing the skipLevelList, " + token + " could not be converted to a number";
						Functions.logMessage(context,2, message);
					}
				}
			}
			catch (NullPointerException e){}
			
			// The basic auth password is fetched through executeService on the table form with
			// zFunction set to "Decrypt" for this record. The BasicPass field of the reply is
			// used, or "" when it is empty.
			if (tableBasicUser != null)
			{
				Entry entry = new Entry();
		        entry.put(APLConstants.fidTablezFunction, new Value("Decrypt"));
				int[] returnFields = {APLConstants.fidTableBasicPass};
				entry = conn.executeService(tableForm, tableRequestID, entry, returnFields);
				Value tableBasicPassValue = entry.get(APLConstants.fidTableBasicPass);
				if (tableBasicPassValue != null && tableBasicPassValue.getDataType() != DataType.NULL)
					tableBasicPass = tableBasicPassValue.toString();
				else
					tableBasicPass = "";
			}
			else
				tableBasicUser = "";
			if (tableURLSuffix == null) tableURLSuffix = "";
			if (tableRecordIndicatorElement == null) tableRecordIndicatorElement = "";
			// GenFields (autoGenerate) supplies its own URL in urlS, so the table URL and field
			// appends are left out.
			if (!autoGenerate) this.urlS = tableURL;
			List<SortInfo> fieldSort = new ArrayList<>();
			fieldSort.add(new SortInfo(APLConstants.fidFieldSort, 1));
			// Field records are read in their sort order, which is also the order their values are
			// appended to the URL.
			List<Entry> fieldEntryList = conn.getListEntryObjects(fieldForm,Functions.getActiveGUIDQual(tableGUID), 0,0,fieldSort,APLConstants.fieldFields,false,null);
			aplFieldMap = new HashMap<>();
			for (Entry entry : fieldEntryList)
			{
				String fieldName = entry.get(APLConstants.fidFieldName).toString();
				String fieldType = entry.get(APLConstants.fidFieldType).toString();
				String fieldPrefix = entry.get(APLConstants.fidFieldPrefix).toString();
				String fieldSuffix = entry.get(APLConstants.fidFieldSuffix).toString();
				String fieldOptional = entry.get(APLConstants.fidFieldOptional).toString();
				String fieldGetURLAppend = entry.get(APLConstants.fidFieldGetURLAppend).toString();
				String fieldCreateURLAppend = entry.get(APLConstants.fidFieldCreateURLAppend).toString();
				String fieldSetURLAppend = entry.get(APLConstants.fidFieldSetURLAppend).toString();
				String fieldDeleteURLAppend = entry.get(APLConstants.fidFieldDeleteURLAppend).toString();
				String fieldLocalFilter = entry.get(APLConstants.fidFieldLocalFilter).toString();
				String fieldAttName = entry.get(APLConstants.fidFieldAttName).toString();
				String fieldAttURL = entry.get(APLConstants.fidFieldAttURL).toString();
				String fieldAttSize = entry.get(APLConstants.fidFieldAttSize).toString();
				String fieldAttBytes = entry.get(APLConstants.fidFieldAttBytes).toString();
				String fieldBypassEncoding = entry.get(APLConstants.fidFieldBypassEncoding).toString();
				String fieldLocalElement = entry.get(APLConstants.fidFieldLocalElement).toString();
				APLField aplField = new APLField();
				aplField.setFieldName(fieldName);
				aplField.setType(fieldType);
				aplField.setAttFileName(fieldAttName);
				aplField.setAttURL(fieldAttURL);
				aplField.setAttSize(fieldAttSize);
				aplField.setAttBytes(fieldAttBytes);
				aplField.setBypassEncoding(fieldBypassEncoding);	
				aplField.setLocalElement(fieldLocalElement);	
				Object fieldValue = null;
				if (fieldNameValueMap != null)
					fieldValue = fieldNameValueMap.get(fieldName);
				boolean optionalInput = false;
				// The Optional and LocalFilter settings count as set only when their text is
				// exactly "0".
				if (fieldOptional != null && fieldOptional.equals("0"))
				{
					optionalInput = true;
					fieldOptionalList.add(fieldName);
				}
				if (fieldLocalFilter != null && fieldLocalFilter.equals("0"))
				{
					fieldLocalFilterList.add(fieldName);
				}
				if (fieldPrefix == null) fieldPrefix = "";
				// A missing value becomes "". An optional field with no value then adds nothing,
				// while a required one still adds its prefix and suffix.
				if (fieldValue == null) fieldValue = "";
				if (fieldSuffix == null) fieldSuffix = "";
				if (operation == null) operation = "";
				if (!autoGenerate)
				{
					if (operation.equalsIgnoreCase("GET"))
					{
						if (fieldGetURLAppend != null)
						{
							if (!((String)fieldValue).isEmpty() || !optionalInput)
							{
								urlS = urlS + fieldPrefix;
								urlS = urlS + fieldValue;
								urlS = urlS + fieldSuffix;
							}
						}
					}
					else if (operation.equalsIgnoreCase("CREATE"))
					{
						if (fieldCreateURLAppend != null)
						{
							if (!((String)fieldValue).isEmpty() || !optionalInput)
							{
								urlS = urlS + fieldPrefix;
								urlS = urlS + fieldValue;
								urlS = urlS + fieldSuffix;
							}
						}
					}
					else if (operation.equalsIgnoreCase("SET"))
					{
						if (fieldSetURLAppend != null)
						{
							if (!((String)fieldValue).isEmpty() || !optionalInput)
							{
								urlS = urlS + fieldPrefix;
								urlS = urlS + fieldValue;
								urlS = urlS + fieldSuffix;
							}
						}
					}
					else if (operation.equalsIgnoreCase("DELETE"))
					{
						if (fieldDeleteURLAppend != null)
						{
							if (!((String)fieldValue).isEmpty() || !optionalInput)
							{
								urlS = urlS + fieldPrefix;
								urlS = urlS + fieldValue;
								urlS = urlS + fieldSuffix;
							}
						}
					}
				}
				aplFieldMap.put(fieldName, aplField);
			}
			// The built-in flag fields are marked local, so their values are echoed into results
			// rather than being looked for in the response.
			APLField debugField = new APLField();
			debugField.setFieldName("Debug");
			debugField.setLocalElement("true");
			aplFieldMap.put("Debug", debugField);
			APLField outputUnusedElementsField = new APLField();
			outputUnusedElementsField.setFieldName("OutputUnusedElements");
			outputUnusedElementsField.setLocalElement("true");
			aplFieldMap.put("OutputUnusedElements", outputUnusedElementsField);
			APLField bypassCacheField = new APLField();
			bypassCacheField.setFieldName("BypassCache");
			bypassCacheField.setLocalElement("true");
			aplFieldMap.put("BypassCache", bypassCacheField);
			
			if (!autoGenerate) urlS = urlS + tableURLSuffix;
			debug = Functions.getDebug(fieldNameValueMap, alwaysLogDetails);
			try
			{
				// Encoding or URL errors become error entries, after being logged with the
				// unencoded URL.
				encodedUrl = Functions.encodeURL(urlS);
			}
			catch (MalformedURLException e)
			{
				String message = "URL: " + urlS + "\r\nMalformedURLException: " + e.getMessage() ;
				Functions.logMessage(context,2,message);
				return generateErrorEntryList(message, fields, debug, context, tableName, encodedUrl, transid);
			}
			catch (URISyntaxException e)
			{
				String message = "URL: " + urlS + "\r\nURISyntaxException: " + e.getMessage() ;
				Functions.logMessage(context,2,message);
				return generateErrorEntryList(message, fields, debug, context, tableName, encodedUrl, transid);
			}
			try
			{
				url = new URL(encodedUrl);
			}
			catch (MalformedURLException e)
			{
				String message = "URL: " + encodedUrl + "\r\nMalformedURLException: " + e.getMessage() ;
				Functions.logMessage(context,2,message);
				return generateErrorEntryList(message, fields, debug, context, tableName, encodedUrl, transid);
			}
			// Only http and https URLs pass; the error message is the URL itself.
			if (!encodedUrl.startsWith("http"))
			{
				String message = encodedUrl;
				Functions.logMessage(context,2,message);
				return generateErrorEntryList(message, fields, debug, context, tableName, encodedUrl, transid);
			}
			if (remedyServer)
			{
				this.urlRoot = url.getProtocol() + "://" + url.getHost();
				if (url.getPort() > 0) urlRoot = urlRoot + ":" + url.getPort();
				urlRoot = urlRoot + "/";
			}
			if (this.debug)
			{
				Functions.logMessage(context,0,"URL: " + urlS);
				Functions.logMessage(context,0,"URL-Encoded: " + encodedUrl);
			}
			return null;
		}
		String message = "Query from " + tableForm + " for table '" + tableName + "' returned " + tableEntry.size() + " instead of 1 record.  Please correct that and retry the operation";
		Functions.logMessage(context,2,message);
		return generateErrorEntryList(message, fields, false, context, tableName, "", transid);
	}

	/**
	 * Called when plug-in is initialized.
	 * User name or password may be optional, depends on connection requirements
	 * Create connection to data source
	 * 
	 * @param context 	The AR plug-in context object
	 * @throws 			ARException
	 */
	public void initialize(ARPluginContext context) throws ARException
	{
	    // Settings are loaded with logging on, so the chosen forms, server and limits appear in
	    // the plug-in log once.
	    System.out.println("Initializing plug-in: APLRestfulARDBCPlugin version " + version);
		getConfigDetails(context, true);
	}
	
	/**
	 * Initialize the AR Connection
	 * @param context	AR Plugin Context
	 */
	private void initializeARConnection(ARPluginContext context)
	{
		// Credentials come from RemedyUser and RemedyPass when both are set. Otherwise, with a
		// context, the ar.cfg Remedy-App-Service-Password value is passed through
		// ARUtilEgcp.GCEUtilApp to get the password for the "Remedy Application Service" user.
		if (this.remedyUser != null && this.remedyPass != null)
			this.conn = new ARServerUser(this.remedyUser, this.remedyPass, null, this.remedyServerName);
		else if (context != null)
		{
			String rasHash = context.getARConfigEntry("Remedy-App-Service-Password");
			if (rasHash != null && !rasHash.isEmpty())
			{
				String user = "Remedy Application Service";
				ARUtilEgcp areDecyptor = new ARUtilEgcp();
				String pass = areDecyptor.GCEUtilApp(rasHash);
				// An empty result leaves conn null; checkConnection then retries on the next call.
				if (pass == null || pass.isEmpty())
				{
					Functions.logMessage(context,2,"Error initializing connection to Remedy server, unable to get RAS Password from config");
					this.conn = null;
					return;
				}
				this.conn = new ARServerUser(user, pass, null, this.remedyServerName);
			}
		}
		else
		{
			this.conn = new ARServerUser("APL", "password", null, "192.168.1.12");
			this.conn.setPort(1976);
		}
		// A configured port replaces whatever port the connection would otherwise use.
		if (remedyServerPort > 0) this.conn.setPort(remedyServerPort);
		try
		{
			// A failed login is only logged. The connection object is kept, so checkConnection's
			// next login() can succeed later.
			this.conn.login();
		}
		catch (ARException e)
		{
			Functions.logMessage(context,2,"Error initializing connection to Remedy server: " + e.getMessage());
		}
	}

	/**
	 * This is the core logic for creating/deleting/getting data.
	 * 
	 * @param context 		The AR plug-in context object
	 * @param method		HTTP method to use
	 * @param body			Request body to send, if any
	 * @return				null on success, otherwise a list of error entries
	 * @throws 				ARException
	 */
	private List<Entry> makeRestCall(ARPluginContext context, String tableName, List<ARVendorField> fields, String method, String body, int successResponseCode, Map<String, Object>fieldNameValueMap, long transid) throws ARException
	{
		// The connection is reset so a previous request is never reused. On a null return, webConn
		// holds the answered connection for the caller to read.
		webConn = null;
		List<Entry> setupEntry = this.setupWebConnection(context, method, fields, tableName, fieldNameValueMap, transid);
		// Error entries from connection setup are passed straight back to the caller.
		if (setupEntry != null) return setupEntry;
		int bodySize = 0;
		if (body != null && !body.isEmpty())
		{
			body = body.trim();
			// Bodies starting with "<" are parsed to confirm they are well-formed XML, and one
			// that fails becomes error entries. Other text that is not JSON is sent without any
			// check.
			if (!body.startsWith("{") && !body.startsWith("["))
			{
				if (body.startsWith("<"))
				{
					try
					{
						DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
						documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						documentBuilderFactory.setExpandEntityReferences(false);
						Document document = documentBuilderFactory.newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(body.getBytes("utf-8"))));
						XPath xPath = XPathFactory.newInstance().newXPath();
						NodeList nodeList = (NodeList) xPath.evaluate("//text()[normalize-space()='']", document, XPathConstants.NODESET);
						for (int i = 0; i < nodeList.getLength(); ++i) 
						{
							Node node = nodeList.item(i);
							node.getParentNode().removeChild(node);
						}
					}
					catch (Exception e)
					{
						String message = "Exception parsing XML Body: " + e.getMessage();
						Functions.logMessage(context,2, message);
						return generateErrorEntryList(message, fields, this.debug, context, tableName, encodedUrl, transid);
					}
				}
			}
			else
			{
				if (this.debug) Functions.logMessage(context,0,"Validating body is valid JSON");
				try
				{
					// JSON bodies are validated by building a JSONObject or JSONArray; a
					// JSONException becomes error entries before anything is sent.
					if (body.startsWith("{")) new JSONObject(body);
					if (body.startsWith("[")) new JSONArray(body);
					if (this.debug) Functions.logMessage(context,0,"Body JSON is valid");
				}
				catch (JSONException e)
				{
					String message = "Exception parsing JSON Body: " + e.getMessage();
					Functions.logMessage(context,2, message);
					return generateErrorEntryList(message, fields, this.debug, context, tableName, encodedUrl, transid);
				}
			}
			try 
			{	
				// Bare line feeds become CR LF only when the body holds no carriage return at all.
				// For example, "a\nb" becomes "a\r\nb".
				if (!body.contains("\r")) body = body.replaceAll("[\\n]", "\r\n");
				if (this.debug) Functions.logMessage(context,0,"Getting connection OutputStream");
				if (this.debug) 
				{
					String tmpBody = new String(body);
					// The debug log shows each attachment segment as "...attachment contents..."
					// instead of its bytes.
					if (tmpBody.contains("byteListLoc")) tmpBody = body.replaceAll("byteListLoc.*?byteListLoc", "...attachment contents...");
					Functions.logMessage(context,0,"Adding Body: " + tmpBody);
				}
				List<byte[]> outputList = new ArrayList<>();
				if (body.contains("byteListLoc"))
				{
					// For example, "pre byteListLoc2byteListLoc post" splits into "pre ", "2" and
					// " post", and the middle segment is replaced by attByteList entry 2. Any
					// segment that parses as an integer is treated as an index.
					String[] tokens = body.split("byteListLoc");
					for (String token : tokens) 
					{
						int parsedIndex = -1;
						try
						{
							parsedIndex = Integer.parseInt(token);
						}catch(Exception e){}
						if (parsedIndex > -1)
						{
							// For attachment bodies, bodySize adds up the bytes of every segment
							// for the Content-Length header.
							bodySize = bodySize + attByteList.get(parsedIndex).length;
							outputList.add(attByteList.get(parsedIndex));
						}
						else 
						{
							byte[] array = token.getBytes(StandardCharsets.UTF_8);
							bodySize = bodySize + array.length;
							outputList.add(array);
						}
					}
				}
				else
					outputList.add(body.getBytes(StandardCharsets.UTF_8));
				if (this.debug) Functions.logMessage(context,0,"Adding Header: Content-Length: " + bodySize);
				webConn.setRequestProperty("Content-Length", Integer.toString(bodySize));
				OutputStream os = webConn.getOutputStream();
				for (byte[] array : outputList)
				{
					os.write(array);
				}
				os.flush();
				os.close();
			}
			catch (IOException e)
			{
				String message = "Exception adding body to connection: " + e.getMessage();
				Functions.logMessage(context,2, message);
				return generateErrorEntryList(message, fields, this.debug, context, tableName, encodedUrl, transid);
			}
		}
		else
		{
			if (this.debug) Functions.logMessage(context,0,"Adding Header: Content-Length: " + bodySize);
			webConn.setRequestProperty("Content-Length", Integer.toString(bodySize));	
		}
		try
		{
			if (this.debug) Functions.logMessage(context,0,"Executing request");
			webConn.connect(); 
		}
		catch (IOException e)
		{
			String message = "IOException connecting to URL: " + e.getMessage();
			Functions.logMessage(context,2,message);
			return generateErrorEntryList(message, fields, this.debug, context, tableName, encodedUrl, transid);
		}
		String responseMessage = null;
		try
		{
			// Reading the status makes HttpURLConnection send the request and wait for the reply,
			// which is bounded by the read timeout.
			responseCode = ((HttpURLConnection)webConn).getResponseCode();
			responseMessage = ((HttpURLConnection)webConn).getResponseMessage();
			
		}
		catch (IOException e)
		{
			String message = "IOException getting response: " + e.getMessage();
			Functions.logMessage(context,2,message);
			return generateErrorEntryList(message, fields, this.debug, context, tableName, encodedUrl, transid);
		}
		// Success means the expected status, an expected status of 0 (GenFields passes 0 to accept
		// anything), or AllowAllReturnCodes. For example, an expected 201 with a reply of 200
		// becomes an error entry.
		if (responseCode != successResponseCode && successResponseCode != 0 && !allowAllReturnCodes) 
		{
			if (this.debug) 
			{
				Functions.logMessage(context,2, "Failed: HTTP error code : "	+ responseCode);
				Functions.logMessage(context,2, "Method: " + method);
				Functions.logMessage(context,2, "URL: " + urlS);
				Functions.logMessage(context,2,"Error Message: " + responseMessage);
			}
			String message = "Failed : HTTP error code : "	+ responseCode
					+ " Method: " + method
					+ " - Response Message: " + responseMessage
					+ " - URL: " + urlS
					;
			return generateErrorEntryList(message,fields,this.debug, context, tableName, encodedUrl, transid);
		}
		if (this.debug) Functions.logMessage(context,0,"Request Complete: Return Code: " + responseCode);
		return null;
	}

	/**
	 * Adds, gets or deletes records on the cache form, depending on the action ("Add", "Get" or "Delete").
	 * For "Get", returns the cached entry (or the raw cache record if raw is set); otherwise returns null.
	 */
	public Entry manageCacheEntry(ARPluginContext context, String url, String body, String tableName, String entryID, String entryType, String user, Entry entry, String action, boolean raw)
	{
		// Handles the cache form records used for both Cache and ResultList entries. When an entry
		// is given, its own ID replaces the entryID argument.
		checkConnection(context);
		if (entry != null)
			entryID = entry.getEntryId();
		if (action.equals("Add"))
		{
			if (body != null)
			{
				// Same key as getListCacheEntry: non-alphanumeric body characters are dropped and
				// the rest is appended to the URL, then cut at 4000 characters.
				body = body.replaceAll("[^a-zA-Z0-9]", "");
				url = url + body;
				if (url.length() >= 4000)
					url = url.substring(0, 4000);
			}	
			Entry createEntry = new Entry();
			if (url != null) createEntry.put(APLConstants.fidCacheURL, new Value(url));
			if (tableName != null) createEntry.put(APLConstants.fidCacheTableName, new Value(tableName));
			if (entryID != null) createEntry.put(APLConstants.fidCacheEntryID, new Value(entryID));
			if (entryType != null) createEntry.put(APLConstants.fidCacheEntryType, new Value(entryType));
			if (user != null) createEntry.put(APLConstants.fidCacheUser, new Value(user));
			try
			{
				// The entry is stored serialized as text. If serialization fails, nothing is
				// stored and the call only logs.
				createEntry.put(APLConstants.fidCacheEntryObject, new Value(Functions.serializeEntryObject(entry)));
			}
			catch (Exception e)
			{
				Functions.logMessage(context,2,"Error converting entry to string: " + e.getMessage());
				return null;
			}
			try 
			{
				conn.createEntry(cacheForm, createEntry);
			} 
			catch (ARException e) 
			{
				Functions.logMessage(context,2,"Error creating CacheEntry: " + e.getMessage());
				return null;
			}
			return null;
		}
		else if (action.equals("Get"))
		{
			// Every non-null argument narrows the qualifier, and the table name is always part of
			// it.
			QualifierInfo qual = Functions.getQualifierInfo(APLConstants.fidCacheTableName, tableName, 1);
			if (entryID != null)
				qual = new QualifierInfo(1, qual, Functions.getQualifierInfo(APLConstants.fidCacheEntryID, entryID, 1));
			if (url != null)
				qual = new QualifierInfo(1, qual, Functions.getQualifierInfo(APLConstants.fidCacheURL, url, 1));
			if (entryType != null)
				qual = new QualifierInfo(1, qual, Functions.getQualifierInfo(APLConstants.fidCacheEntryType, entryType, 1));
			if (user != null)
				qual = new QualifierInfo(1, qual, Functions.getQualifierInfo(APLConstants.fidCacheUser, user, 1));
			
			int[] fieldArray = {APLConstants.fidCacheEntryObject};
			List<Entry> entryList = null;
			try 
			{
				entryList = conn.getListEntryObjects(cacheForm, qual, 0, 0, null, fieldArray, false, null);
			} 
			catch (ARException e) 
			{
				Functions.logMessage(context,2,"Error getting CacheEntry: " + e.getMessage());
				return null;
			}
			if (entryList != null)
			{
				// Only the first matching record is used. With raw set, the cache record itself is
				// returned so setEntry can update it in place.
				Iterator<Entry> iterator = entryList.iterator();
				while(iterator.hasNext()) 
				{
					Entry returnedEntry = iterator.next();
					if (raw)
						return returnedEntry;
					else
					{
						try
						{
							entry = Functions.deserializeEntryObject(context, returnedEntry.get(APLConstants.fidCacheEntryObject).toString());
							return entry;
						}
						catch (Exception e)
						{
							Functions.logMessage(context,2,"Error converting String to Entry Object CacheEntry: " + e.getMessage());
							return null;
						}
					}	
				}
			}
		}
		else if (action.equals("Delete"))
		{
			// An ID deletes that one cache form record, so callers pass the cache record's own ID.
			// Without an ID, every record for the table is deleted by a query-delete process,
			// whatever its entry type.
			if (entryID != null && !entryID.isEmpty())
			{
				try
				{
					conn.deleteEntry(cacheForm, entryID, 0);
				}
				catch (ARException e)
				{
					Functions.logMessage(context,2,"Error deleting CacheEntry: " + e.getMessage());
					return null;
				}
			}
			else
			{
				try
				{
					conn.executeProcess("Application-Query-Delete-Entry \"" + cacheForm + "\" 'TableName' = \"" + tableName + "\"");
				}
				catch (ARException e)
				{
					Functions.logMessage(context,2,"Error deleting CacheEntry: " + e.getMessage());
					return null;
				}
			}
		}
		return null;
	}
	
	/**
	 * Callback when events occur, such as a plug-in form is modified.
	 * 
	 * @param context 	The AR plug-in context object
	 * @param eventID	The event id
	 * @throws 			ARException 
	 */
	public void onEvent(ARPluginContext context, int eventId) throws ARException
	{
		// Any event, such as a plug-in form being changed, re-runs initialize, which reloads
		// settings with logging on.
		Functions.logMessage(context,0,"onEvent(): " + eventId);
		super.onEvent(context, eventId);
		initialize(context);
	}
	
	/**
	 * Writes every global element and then each record's elements to the log as name|value, one
	 * per line; used for debug output and GenFields.
	 */
	private void outputElements(ARPluginContext context)
	{
		Functions.logMessage(context, 0, "Global Elements:");
		for (String key : this.globalElementMap.keySet())
			Functions.logMessage(context, 0, key + "|" + this.globalElementMap.get(key));
		Functions.logMessage(context, 0, "Record Elements:");
		for (Map<String, String> recordElementsMap : this.recordElementList)
		{
			Functions.logMessage(context, 0, "Start Record:");
			for (String key : recordElementsMap.keySet())
				Functions.logMessage(context, 0, key + "|" + recordElementsMap.get(key));
		}
	}
	/**
	 * Runs a plug-in function (ShowCache, ShowResults, GenFields, CurrentSettings) requested through the pluginFunctions form
	 * @param fieldNameValueMap	Map of our field names and values
	 * @param context			The AR plug-in context object
	 * @param transid			Unique identifier for this request
	 * @return					The newly created Entry Object
	 */
	public Entry pluginFunctions(Map<String, Object> fieldNameValueMap, ARPluginContext context, long transid)
	{
		// Runs the function named in the Function field and returns its text in the Output field.
		// The entry ID comes from generateEntryID with a number per function: 1 ShowCache, 2
		// ShowResults, 3 GenFields, 6 CurrentSettings, 0 for an unknown name. No function returns
		// null.
		checkConnection(context);
		String function = "";
		Entry functionEntry = new Entry();
		functionEntry.put(APLConstants.fidFunctionFunction, new Value((String)fieldNameValueMap.get("Function")));
		functionEntry.put(APLConstants.fidFunctionInput1, new Value((String)fieldNameValueMap.get("Input1")));
		functionEntry.put(APLConstants.fidFunctionInput2, new Value((String)fieldNameValueMap.get("Input2")));
		functionEntry.put(APLConstants.fidFunctionInput3, new Value((String)fieldNameValueMap.get("Input3")));	
		functionEntry.put(APLConstants.fidFunctionInput4, new Value((String)fieldNameValueMap.get("Input4")));
		functionEntry.put(APLConstants.fidFunctionInput5, new Value((String)fieldNameValueMap.get("Input5")));
		functionEntry.put(APLConstants.fidFunctionInput6, new Value((String)fieldNameValueMap.get("Input6")));
		functionEntry.put(APLConstants.fidFunctionInput7, new Value((String)fieldNameValueMap.get("Input7")));
		if (fieldNameValueMap.containsKey("Function"))
			function = (String)fieldNameValueMap.get("Function");
		String request = "";
		StringBuilder sb;
		// Debug is forced on for this instance and stays on until getTableMetaData or setEntry
		// resets it.
		this.debug = true;
		if (!function.isEmpty())
		{
			sb = new StringBuilder();
			if (function.equals("ShowCache"))
			{
				request = Functions.generateEntryID(1, transid);
				// Table and URL headings are written only when they change from the previous
				// record. Records come back unsorted, so the same table can get a heading more
				// than once.
				List<Entry> entryList = this.getListCacheEntry(context, null, null, null, "Cache", false);
				String tableName = "";
				String url = "";
				for (Entry entry : entryList)
				{
					String curTableName = entry.get(APLConstants.fidCacheTableName).toString();
					if (!curTableName.equals(tableName))
					{
						tableName = curTableName;
						sb.append("Table: " + tableName + "\r\n");
					}
					String curURL = entry.get(APLConstants.fidCacheURL).toString();
					if (!curURL.equals(url))
					{
						url = curURL;
						sb.append("-URL: " + url + "\r\n");
					}
					Entry recordEntry = Functions.deserializeEntryObject(context, entry.get(APLConstants.fidCacheEntryObject).toString());
					sb.append("--Entry ID: " + recordEntry.getEntryId() + "\r\n");
					for (Integer fieldID : recordEntry.keySet())
						sb.append("---FieldID/Value: " + fieldID + ": " + recordEntry.get(fieldID) + "\r\n");
				}
				if (sb.toString().isEmpty()) sb.append("Cache is currently empty");
			}
			else if (function.equals("ShowResults"))
			{
				request = Functions.generateEntryID(2, transid);
				List<Entry> entryList = this.getListCacheEntry(context, null, null, null, "ResultList", false);
				String tableName = "";
				String user = "";
				long timestamp = 0;
				for (Entry entry : entryList)
				{
					String curTableName = entry.get(APLConstants.fidCacheTableName).toString();
					if (!curTableName.equals(tableName))
					{
						tableName = curTableName;
						sb.append("Table: " + tableName + "\r\n");
					}
					String curUser = entry.get(APLConstants.fidCacheUser).toString();
					if (!curUser.equals(user))
					{
						user = curUser;
						sb.append("-Retrieved by " + user + "\r\n");
					}
					// The first ten characters of the cache record's entry ID are read as seconds
					// since the epoch, and the record is grouped by that time.
					long curTimestamp = Long.valueOf(entry.get(APLConstants.fidCacheEntryID).toString().substring(0, 10));
					if (curTimestamp != timestamp)
					{
						timestamp = curTimestamp;
						sb.append("-Retrieve on: " + new Date(timestamp * 1000).toString() + " (" + timestamp + ")" + "\r\n");
					}
					Entry recordEntry = Functions.deserializeEntryObject(context, entry.get(APLConstants.fidCacheEntryObject).toString());
					sb.append("--Entry ID: " + recordEntry.getEntryId() + "\r\n");
					for (Integer fieldID : recordEntry.keySet())
						sb.append("---FieldID/Value: " + fieldID + ": " + recordEntry.get(fieldID) + "\r\n");
				}
				if (sb.toString().isEmpty()) sb.append("Results List cache is currently empty");
			}
			else if (function.equals("GenFields"))
			{
				// GenFields inputs: Input1 is the table GUID, Input2 the table name, Input3 the
				// sample URL, Input4 the method and Input5 the body. Every element the sample
				// response returns that has no field form record for the GUID gets one created.
				request = Functions.generateEntryID(3, transid);
				String tableGUID = (String)fieldNameValueMap.get("Input1");
				String tableName = (String)fieldNameValueMap.get("Input2");
				this.urlS = (String)fieldNameValueMap.get("Input3");
				String sampleMethod = (String)fieldNameValueMap.get("Input4");
				String sampleBody = (String)fieldNameValueMap.get("Input5");
				try
				{
					// autoGenerate keeps the sample URL in urlS while loading the auth, proxy, SSL
					// and timeout settings of the named table.
					this.getTableMetaData(context, tableName, null, fieldNameValueMap, null, true, transid);
				}
				catch (ARException e)
				{
					sb.append("ARException getting table metadata: " + e.getMessage());
					return returnEntryObject(functionEntry, request, function, sb);
				}
				// Without a record indicator, every element lands in the global map, so all
				// element names can be collected.
				this.tableRecordIndicatorElement = "";
				this.tableRecordIndicatorLevel = -1;
				try
				{
					encodedUrl = Functions.encodeURL(urlS);
				}
				catch (MalformedURLException e)
				{
					sb.append("URL: " + urlS + "\r\nMalformedURLException: " + e.getMessage());
					return returnEntryObject(functionEntry, request, function, sb);
				}
				catch (URISyntaxException e)
				{
					sb.append("URL: " + urlS + "\r\nURISyntaxException: " + e.getMessage());
					return returnEntryObject(functionEntry, request, function, sb);
				}
				try
				{
					this.url = new URL(encodedUrl);
				}
				catch (MalformedURLException e)
				{
					sb.append("URL: " + encodedUrl + "\r\nMalformedURLException: " + e.getMessage());
					return returnEntryObject(functionEntry, request, function, sb);
				}
				InputStream is;
				byte[] bytes;
				try
				{
					// An expected status of 0 makes makeRestCall accept any reply.
					this.makeRestCall(context, null, null, sampleMethod, sampleBody, 0, null, transid);
				}
				catch (ARException e)
				{
					sb.append("ARException making call: " + e.getMessage());
					return returnEntryObject(functionEntry, request, function, sb);
				}
				is = null;
				try
				{
					is = webConn.getInputStream(); 
				}
				catch (IOException e) { is = ((HttpURLConnection)webConn).getErrorStream();}
				bytes = Functions.processInputStream(context, is);
				String output = new String(bytes).trim();
				if (outputRawResult) sb.append("Raw Output: '" + output + "'");
				if (output.startsWith("{") || output.startsWith("["))
				{
					JSONParser handler = null;
					handler = new JSONParser(null, tableRecordIndicatorElement, tableRecordIndicatorLevel, skipLevelList);
					handler.parse(output, this.arrayDelimiter);
					globalElementMap = handler.getGlobalElementMap();
				}
				else if (output.startsWith("<"))
				{
					is = Functions.stringToIS(output, webConn.getContentType());
					SAXParserFactory factory = SAXParserFactory.newInstance();
					XMLParser handler = new XMLParser(tableRecordIndicatorElement, null, null);
					try
					{
						factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						SAXParser parser = factory.newSAXParser();
						parser.parse(is, handler);
					}
					catch (SAXException e){sb.append("SAXException: " + e.getMessage());return returnEntryObject(functionEntry, request, function, sb);}
					catch (ParserConfigurationException e){sb.append("ParserConfigurationException: " + e.getMessage());return returnEntryObject(functionEntry, request, function, sb);}
					catch (IOException e){sb.append("IOException parsing XML: " + e.getMessage());return returnEntryObject(functionEntry, request, function, sb);}
					globalElementMap = handler.getGlobalElementMap(this.arrayDelimiter);
				}
				else
					globalElementMap.put("ROOT", output);
		    	if (globalElementMap == null) globalElementMap = new TreeMap<>();
				globalElementMap.putAll(Functions.generateHeaderElements(webConn.getHeaderFields(), context, this.debug));
				this.outputElements(context);
				((HttpURLConnection)webConn).disconnect(); 
				if (globalElementMap != null)
				{
					for (String element : globalElementMap.keySet())
					{
				        // A field record is created only when none exists with this element name
				        // for the table GUID.
				        QualifierInfo fieldQual = Functions.getQualifierInfo(APLConstants.fidFieldName, element, 1);
				        QualifierInfo qual = new QualifierInfo(1, Functions.getActiveGUIDQual(tableGUID), fieldQual);
						try
						{
							List<EntryListInfo> entryList = conn.getListEntry(fieldForm, qual, 0, 0, null, null, false, null);
							if (entryList.size() == 0)
							{
								Entry entry = new Entry();
								entry.put(APLConstants.fidGuid, new Value(tableGUID));
								entry.put(APLConstants.fidFieldName, new Value(element));
								conn.createEntry(fieldForm, entry);
								sb.append("Created " + fieldForm + " record for element '" + element + "'\r\n");
							}
						}
						catch (ARException e)
						{
							sb.append("ARException processing Elements: " + e.getMessage());
							return returnEntryObject(functionEntry, request, function, sb);
						}
					}
				}
				if (sb.toString().isEmpty()) sb.append("No Fields Found to Add");
			}
			else if (function.equals("CurrentSettings"))
			{
				// Lists the shared settings. ProxyPass is shown masked, and key store and
				// connection passwords are left out.
				request = Functions.generateEntryID(6, transid);
				sb.append("APLRestfulARDBCPlugin version " + this.version + System.lineSeparator());
				sb.append("AlwaysLogDetails: " + alwaysLogDetails + System.lineSeparator());
				sb.append("ArrayDelimiter: " + arrayDelimiter + System.lineSeparator());
				sb.append("CacheForm: " + cacheForm + System.lineSeparator());
				sb.append("ConfigForm: " + configForm + System.lineSeparator());
				sb.append("FieldForm: " + fieldForm + System.lineSeparator());
				sb.append("FunctionForm: " + functionForm + System.lineSeparator());
				sb.append("KeepCacheSeconds: " + keepCacheSeconds + System.lineSeparator());
				sb.append("KeepResultSeconds: " + keepResultSeconds + System.lineSeparator());
				sb.append("KeyStoreAlgorithm: " + keyStoreAlgorithm + System.lineSeparator());
				sb.append("KeyStoreFile: " + keyStoreFile + System.lineSeparator());
				sb.append("KeyStoreFormat: " + keyStoreFormat + System.lineSeparator());
				sb.append("KeyStoreProtocol: " + keyStoreProtocol + System.lineSeparator());
				sb.append("ProxyPass: " + (proxyPass.isEmpty() ? "" : "******") + System.lineSeparator());
				sb.append("ProxyPort: " + proxyPort + System.lineSeparator());
				sb.append("ProxyServer: " + proxySever + System.lineSeparator());
				sb.append("ProxyUser: " + proxyUser + System.lineSeparator());
				sb.append("RawOutput: " + outputRawResult + System.lineSeparator());
				sb.append("RemedyServerName: " + remedyServerName + System.lineSeparator());
				sb.append("RemedyServerPort: " + remedyServerPort + System.lineSeparator());
				sb.append("TableForm: " + tableForm + System.lineSeparator());
				sb.append("TemplateFieldDelimiter: " + templateFieldDelimiter + System.lineSeparator());
				sb.append("Timeout: " + timeout + System.lineSeparator());
			}
			else
				request = Functions.generateEntryID(0, transid);
			return returnEntryObject(functionEntry, request, function, sb);
		}
		return null;
	}
	
	/**
	 * The config form map takes precedence over the plug-in config item. An empty plug-in item
	 * counts as unset, and null means neither source has the setting.
	 */
	private String processConfig(ARPluginContext context,String setting, Map<String, String> configMap)
	{
		String value = null;
		if (configMap.containsKey(setting))
			value = configMap.get(setting);
		else
		{
			String configValue = null;
			if (context != null)
				configValue = context.getConfigItem(setting);
			if (configValue != null && !configValue.isEmpty())
				value = configValue;
		}
		return value;
	}
	
	/**
	 * Fills the function entry with its ID (also in field 1), the function name and the collected
	 * output.
	 */
	private Entry returnEntryObject(Entry entry, String entryID, String function, StringBuilder sb)
	{
		entry.setEntryId(entryID);
		entry.put(1, new Value(entryID));
		entry.put(APLConstants.fidFunctionFunction, new Value(function));
		entry.put(APLConstants.fidFunctionOutput, new Value(sb.toString()));
		return entry;
	}
	
	/**
	 * Called if the transaction needs to be rolled back.
	 * This is invoked for bulk operations when the entire operation is rolled back.  
	 * 
	 * @param context 	The AR plug-in context object
	 * @param transid	Unique integer identifying this request
	 * @throws 			ARException
	 */
	public void rollback(ARPluginContext context, long transid) throws ARException
	{
		// Only logs; requests already sent to the web service are not undone.
		Functions.logMessage(context, 0,"rollBack(): " + transid);
	}
	
	/**
	 * Adds the BLOB value (byte stream representing attachment) into the source for the provided table record.
	 * 
	 * @param context 	The AR plug-in context object
	 * @param tableName	The name of the table records are being retrieved from 
	 * @param Fields	A list of ARVendorField objects that represent the fields on this form.
	 * @param transid	Unique integer identifying this request
	 * @param entryID	Entry id of the entry to be set
	 * @param fieldID	FieldID of the field to be set.
	 * @param content	The BLOB entry and file content specified in an AttachmentValue object.
	 * @throws 			ARException 
	 */
	public void setBLOB(ARPluginContext context, String tableName, List<ARVendorField> fields, long transid, String entryID, int fieldID, AttachmentValue content) throws ARException
	{
		// Puts the new attachment into the cached copy of the whole record, then sends that record
		// through setEntry.
		Functions.logMessage(context,0,"setBlob() on " + tableName);
		getConfigDetails(context, false);
		int[] fieldIDArray = new int[fields.size()];
		for (int i = 0; i < fields.size(); i++)
		{
			fieldIDArray[i] = fields.get(i).getFieldId();
		}
		// The record must still be cached, as in getEntry; otherwise ARException 8790 is thrown.
		Entry entry = this.getEntry(context, tableName, fields, transid, entryID, fieldIDArray);
		if (entry == null)
			throw new ARException(2, 8790, "Entry " + entryID + " not found on " + tableName);
		entry.put(fieldID, new Value(content));
		setEntry(context, tableName, fields, transid, entryID, entry, new Timestamp());
	}

	/**
	 * Method called by AR when someone wants to update a given entry.
	 * Use Value class to get values from entry.
	 * 
	 * @param context 		The AR plug-in context object
	 * @param tableName		The name of the table records are being retrieved from
	 * @param fields		A list of ARVendorField objects that represent the fields on this form.
	 * @param transid		Unique integer identifying this request
	 * @param entryID 		The entry ID of the entry to update.
	 * @param entry 		The entry object containing all the changed field values.
	 * @param lastModified 	The current modified date for the entry.
	 * @throws 				ARException 
	 */
	public void setEntry(ARPluginContext context, String tableName, List<ARVendorField> fields, long transid, String entryID, Entry entry, Timestamp lastModified) throws ARException
	{
		// Flow: merge the changes into the cached record, rebuild the URL, send the set template,
		// then update the ResultList cache so getEntry sees the new values.
		Functions.logMessage(context,0,"setEntry on " + tableName + " on " + entry.getEntryId());
		getConfigDetails(context, false);
		globalElementMap = new TreeMap<>();
		// Debug is read from the incoming changes, because no field value map exists yet.
		this.debug = Functions.getDebug(fields, entry, alwaysLogDetails);
		String userName = Functions.setUserName(context);
		int[] fieldIDArray = new int[fields.size()];
		for (int i = 0; i < fields.size(); i++)
		{
			fieldIDArray[i] = fields.get(i).getFieldId();
		}
		Entry currentEntry = this.getEntry(context, tableName, fields, transid, entryID, fieldIDArray);
		if (currentEntry == null)
			throw new ARException(2, 8790, "Entry " + entryID + " not found on " + tableName);
		// Cached values are overlaid with the changed ones, so the URL and template see the full
		// record. For example, cached {name: a, id: 7} plus change {name: b} gives {name: b, id:
		// 7}.
		Map<String, Object> fieldNameValueMap = Functions.processEntry(currentEntry, fields, aplFieldMap);
		Map<String, Object> fieldNameValueMapChanging = Functions.processEntry(entry, fields, aplFieldMap);
		for (String key : fieldNameValueMapChanging.keySet())
		{
			fieldNameValueMap.put(key, fieldNameValueMapChanging.get(key));
		}
		fieldOptionalList = new ArrayList();
		// "SET" makes only fields flagged for set URL appending add to the URL.
		List<Entry> tableMetaDataList = this.getTableMetaData(context, tableName, fields, fieldNameValueMap, "SET", false, transid);
		if (tableMetaDataList != null)
		{
			String message = Functions.getErrorString(fields, tableMetaDataList);
			throw new ARException(2, 8790, message);
		}
		String setTemplate = Functions.replaceTemplateValues(tableSetTemplate, fieldNameValueMap, fieldOptionalList, aplFieldMap, templateFieldDelimiter);
		// Success is tableSetResponseCode, 200 unless the table says otherwise; the method
		// defaults to PUT.
		List<Entry> restResultsList = this.makeRestCall(context, tableName, fields, tableSetMethod, setTemplate, tableSetResponseCode, fieldNameValueMap, transid);
		if (restResultsList != null)
		{
			String message = Functions.getErrorString(fields, restResultsList);
			throw new ARException(2, 8790, message);
		}
		((HttpURLConnection)webConn).disconnect(); 
		// raw returns the cache form record itself, so its stored entry can be rewritten below.
		Entry cacheEntry = manageCacheEntry(context, null, null, tableName, entryID, "ResultList", userName, null, "Get", true);
		if (cacheEntry == null) // the result list entry is gone after KeepResultSeconds, with nothing to update
			return;
		Entry cacheEntryObject = Functions.deserializeEntryObject(context, cacheEntry.get(APLConstants.fidCacheEntryObject).toString());
		// Only the fields in the incoming change overwrite the stored copy; the others keep their
		// cached values.
		for (Integer fieldID : entry.keySet())
		{
			cacheEntryObject.put(fieldID, entry.get(fieldID));
		}
		try {
			cacheEntry.put(APLConstants.fidCacheEntryObject, new Value(Functions.serializeEntryObject(cacheEntryObject)));
		} catch (IOException e) {
			Functions.logMessage(context,2,"Error serializing entry object on setEntry:" + e.getMessage());
		}
		// The updated ResultList record is written back under its own cache form ID.
		conn.setEntry(cacheForm, cacheEntry.getEntryId(), cacheEntry, new Timestamp(), 0);
	}
	
	/**
	 * Opens the connection to the current URL and applies SSL, proxy, authentication, method and header settings.
	 * Returns null when done, or a list of error entries.
	 */
	private List<Entry> setupWebConnection(ARPluginContext context, String method, List<ARVendorField> fields, String tableName, Map<String, Object> fieldNameValueMap, long transid) throws ARException
    {
		// Opens webConn for url and applies, in order: certificate bypass, authenticator,
		// timeouts, client key store, optional JWT login, authorization header, method and
		// headers. It returns error entries only for token and method failures.
		SSLSocketFactory bypassSocketFactory = null;
		// The trust-all SSL context is built only for https URLs whose table record sets
		// BypassSSLChecks.
		if (encodedUrl.startsWith("https") && bypassCertCheck)
		{
			if (this.debug) Functions.logMessage(context,0,"Bypassing SSL Certification Check");
			try 
			{
				SSLContext sc = SSLContext.getInstance("TLS");
				sc.init(null, trustAllCerts, new SecureRandom());
				bypassSocketFactory = sc.getSocketFactory();
			}
			catch (NoSuchAlgorithmException e)
			{
				String message = "NoSuchAlgorithmException while installing TrustManager: " + e.getMessage();
				Functions.logMessage(context,2, message);
				return null;
			} 
			catch (KeyManagementException e)
			{
				String message = "KeyManagementException while installing TrustManager: " + e.getMessage();
				Functions.logMessage(context,2, message);
				return null;
			} 
		}
		// Authenticator.setDefault is JVM-wide. Proxy credentials take priority, and the table's
		// basic credentials are installed only when no proxy user applies.
		if (!proxyUser.isEmpty() && !bypassProxy)
		{
			Authenticator authenticator = new Authenticator() 
			{
		        public PasswordAuthentication getPasswordAuthentication() 
		        {
		            return (new PasswordAuthentication(proxyUser, proxyPass.toCharArray()));
		        }
		    };
		    Authenticator.setDefault(authenticator);
		}
		else if (!tableBasicUser.isEmpty())
		{
			basicAuth = new BasicAuthenticator(tableBasicUser, tableBasicPass);
			Authenticator.setDefault(basicAuth);
		}
		try
		{
			// A table Timeout is stored in the shared static timeout, which getConfigDetails
			// resets on the next call.
			if (tableTimeoutS != null && !tableTimeoutS.isEmpty())
			{				
				timeout = Integer.parseInt(tableTimeoutS.trim());
			}
		}
		catch (Exception e){}
		if (this.debug)
		{
			String debugOut = "Starting processing of request with timeout of " + timeout + " seconds";
			if (!proxySever.isEmpty() && !bypassProxy)
				debugOut = debugOut + " through Proxy Server " + proxySever + ":" + proxyPort;
			Functions.logMessage(context,0,debugOut);
		}
		try
		{
			// The proxy is used only when a proxy server is configured and the table record does
			// not set BypassProxy.
			if (!proxySever.isEmpty() && !bypassProxy)
				webConn = url.openConnection(this.proxy);
			else
				webConn = url.openConnection();
		}
		catch (SocketTimeoutException e)
		{
			String message = "SocketTimeoutException opening URL: " + e.getMessage();
			Functions.logMessage(context,2,message);
			return null;
		}
		catch (SecurityException e)
		{
			String message = "SecurityException opening URL: " + e.getMessage();
			Functions.logMessage(context,2,message);
			return null;
		}
		catch (IOException e)
		{
			String message = "IOException opening URL: " + e.getMessage();
			Functions.logMessage(context,2,message);
			return null;
		}
		applyCertBypass(webConn, bypassSocketFactory);
		// Timeouts are given in milliseconds; for example, 90 seconds becomes 90000.
		webConn.setConnectTimeout(timeout*1000);
		webConn.setReadTimeout(timeout*1000);
	    if (webConn instanceof HttpsURLConnection)
	    {
	    	// A key store file supplies a client certificate. The key store is loaded with
	    	// KeyStorePass, a key manager factory is set up with KeyStoreAlgorithm, and an SSL
	    	// context is built with KeyStoreProtocol and the default trust managers.
	    	if (keyStoreFile != null && !keyStoreFile.isEmpty())
	    	{
				InputStream keyInput = null;
				try
				{
					keyInput = new FileInputStream(keyStoreFile);
				}
				catch (FileNotFoundException e)
				{
					String message = "FileNotFoundException opening keyFile: " + e.getMessage();
					Functions.logMessage(context,2,message);
				}
				if (keyInput != null)
				{
					KeyManagerFactory keyManagerFactory = null;
					try
					{
						keyManagerFactory = KeyManagerFactory.getInstance(keyStoreAlgorithm);
					}
					catch (NoSuchAlgorithmException e)
					{
						String message = "NoSuchAlgorithmException establishing KeyManegerFactory: " + e.getMessage();
						Functions.logMessage(context,2,message);
						return null;
					}
					KeyStore keyStore = null;
					try
					{
						keyStore = KeyStore.getInstance(keyStoreFormat);
					}
					catch (KeyStoreException e)
					{
						String message = "KeyStoreException establishing KeyStore: " + e.getMessage();
						Functions.logMessage(context,2,message);
						return null;
					}
					try
					{
						keyStore.load(keyInput, keyStorePass.toCharArray());
					}
					catch (NoSuchAlgorithmException e)
					{
						String message = "NoSuchAlgorithmException loading keyStore: " + e.getMessage();
						Functions.logMessage(context,2,message);
						return null;
					}
					catch (CertificateException e)
					{
						String message = "CertificateException loading keyStore: " + e.getMessage();
						Functions.logMessage(context,2,message);
						return null;
					}
					catch (IOException e)
					{
						String message = "IOException loading keyStore: " + e.getMessage();
						Functions.logMessage(context,2,message);
						return null;
					}
					try
					{
						keyInput.close();
					}
					catch (IOException e)
					{
						String message = "IOException closing keyFile: " + e.getMessage();
						Functions.logMessage(context,2,message);
						return null;
					}
					try
					{
						keyManagerFactory.init(keyStore, keyStorePass.toCharArray());
					}
					catch (UnrecoverableKeyException e)
					{
						String message = "UnrecoverableKeyException initializing keyManagerFactory: " + e.getMessage();
						Functions.logMessage(context,2,message);
						return null;
					}
					catch (KeyStoreException e)
					{
						String message = "KeyStoreException initializing keyManagerFactory: " + e.getMessage();
						Functions.logMessage(context,2,message);
						return null;
					}
					catch (NoSuchAlgorithmException e)
					{
						String message = "NoSuchAlgorithmException initializing keyManagerFactory: " + e.getMessage();
						Functions.logMessage(context,2,message);
						return null;
					}
					// This socket factory is set after applyCertBypass, so it replaces the
					// trust-all factory, while the accept-all host name verifier stays in place.
					SSLContext sslContext = null;
					try
					{
						sslContext = SSLContext.getInstance(keyStoreProtocol);
					}
					catch (NoSuchAlgorithmException e)
					{
						String message = "NoSuchAlgorithmException setting sslContext to " + keyStoreProtocol + ": " + e.getMessage();
						Functions.logMessage(context,2,message);
						return null;
					}
					try
					{
						sslContext.init(keyManagerFactory.getKeyManagers(), null, new SecureRandom());
					}
					catch (KeyManagementException e)
					{
						String message = "KeyManagementException ititializing sslContext: " + e.getMessage();
						Functions.logMessage(context,2,message);
						return null;
					}
					((HttpsURLConnection)webConn).setSSLSocketFactory(sslContext.getSocketFactory());
				}
    		}
	    }
		Functions.logMessage(context,0,"Using Method: " + method);
		// For AR REST servers the table's basic user and password are posted form-encoded to
		// urlRoot + "api/jwt/login". The first line of the reply is the token, sent as "AR-JWT
		// <token>". With no table user, the token from an earlier call is reused.
		if (remedyServer)
		{
			if (!tableBasicUser.isEmpty())
			{
				String urlSL = this.urlRoot + "api/jwt/login";
				if (this.debug) Functions.logMessage(context,0,"Getting Remedy Authentication Token from URL '" + urlSL + "'");
				try
				{
					URL urlL = new URL(urlSL);
					if (!proxySever.isEmpty() && !bypassProxy)
						webConn = urlL.openConnection(this.proxy);
					else
						webConn = urlL.openConnection();
					applyCertBypass(webConn, bypassSocketFactory);
					((HttpURLConnection)webConn).setRequestMethod("POST");
					webConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					webConn.setUseCaches(false);
					webConn.setDoInput(true );
					webConn.setDoOutput(true );
					String urlParameters = "username=" + URLEncoder.encode(tableBasicUser, "UTF-8") + "&" + "password=" + URLEncoder.encode(tableBasicPass, "UTF-8");
					DataOutputStream wr = new DataOutputStream(webConn.getOutputStream());
					wr.writeBytes(urlParameters);
					wr.flush();
					wr.close();
					int webResponseCode = 0;
					webResponseCode = ((HttpURLConnection)webConn).getResponseCode();
					if (webResponseCode != HttpURLConnection.HTTP_OK)
					{
						Functions.logMessage(context,2,"Error getting Remedy connection Token");
						Functions.logMessage(context,2,"HTTP error code: " + webResponseCode);
						Functions.logMessage(context,2,"URL: " + urlSL);
						String message = "Error getting Remedy connection Token - HTTP error code: " + webResponseCode + " URL: " + urlSL;
						return generateErrorEntryList(message, fields, this.debug, context, tableName, encodedUrl, transid);
					}
					InputStream is = null;
					try
					{
						is = webConn.getInputStream(); 
					}
					catch (IOException e) 
					{ 
						is = ((HttpURLConnection)webConn).getErrorStream();
					}
					BufferedReader rd = new BufferedReader(new InputStreamReader(is));
					String line = rd.readLine();
					rd.close();
					remedyToken = line;
					remedyToken = "AR-JWT " + remedyToken;
					if (this.debug) Functions.logMessage(context,0,"Token retrieved");
				}
				catch (MalformedURLException e)
				{
					String message = "MalformedURLException getting Token: " + e.getMessage();
					Functions.logMessage(context, 2, message);
					return generateErrorEntryList(message, fields, this.debug, context, tableName, encodedUrl, transid);
				}
				catch (ProtocolException e)
				{
					String message = "ProtocolException: getting Token: " + e.getMessage();
					Functions.logMessage(context, 2, message);
					return generateErrorEntryList(message, fields, this.debug, context, tableName, encodedUrl, transid);
				}
				catch (IOException e)
				{
					String message = "IOException: getting Token: " + e.getMessage();
					Functions.logMessage(context, 2, message);
					return generateErrorEntryList(message, fields, this.debug, context, tableName, encodedUrl, transid);
				}
				finally
				{
					// The login connection is always closed; the connection for the real request
					// is opened again below.
					if (webConn != null)
						((HttpURLConnection)webConn).disconnect(); 
				}
			}
			if (this.debug) Functions.logMessage(context,0,"Adding Header: Authorization: ******");
			// webConn was used for the login, so a fresh connection to the target URL is opened
			// and the certificate bypass is applied to it again.
			try
			{
				if (!proxySever.isEmpty() && !bypassProxy)
					webConn = url.openConnection(this.proxy);
				else
					webConn = url.openConnection();
			}
			catch (IOException e)
			{
				Functions.logMessage(context,0,"IOException opening the URL: " + e.getMessage());
			}
			applyCertBypass(webConn, bypassSocketFactory);
			webConn.setRequestProperty("Authorization", remedyToken);
		}
		else if (!tableBasicUser.isEmpty())
		{
			// Basic credentials are also sent as a preemptive Authorization header, built from
			// "user:password" in Base64.
			String authString = Functions.base64EncodeString(tableBasicUser + ":" + tableBasicPass);
			if (this.debug) Functions.logMessage(context,0,"Adding Header: Authorization: Basic " + tableBasicUser + ":******");
			webConn.setRequestProperty("Authorization", "Basic " + authString);
		}	
		// HttpURLConnection accepts only its built-in method names and rejects others, such as
		// PATCH, with ProtocolException. allowMethods adds the name, and the call is retried once.
		try
		{
			((HttpURLConnection)webConn).setRequestMethod(method);
		}
		catch (ProtocolException e)
		{
			allowMethods(method);
			try
			{
				((HttpURLConnection)webConn).setRequestMethod(method);
			}
			catch (ProtocolException e2)
			{
				String message = "ProtocolException setting Method for URL: " + e2.getMessage();
				Functions.logMessage(context,2,message);
				return generateErrorEntryList(message, fields, this.debug, context, tableName, encodedUrl, transid);
			}
		}
		webConn.setDoOutput(true);
		webConn.setDoInput(true);
		// These static settings make every HttpURLConnection in the JVM follow redirects, not just
		// this one.
		HttpURLConnection.setFollowRedirects(true);
		HttpsURLConnection.setFollowRedirects(true);
		// The custom header template is filled with field values when a field map is given, then
		// split into lines of the form Name: value at the first colon. For example, "X-Key: a:b"
		// sets X-Key to "a:b"; lines without a colon, or starting with one, are skipped.
		if (tableCustomHeader != null && !tableCustomHeader.isEmpty())
		{
			String headerTemplate = this.tableCustomHeader;
			if (headerTemplate != null)
			{
				if (fieldNameValueMap != null)
					headerTemplate = Functions.replaceTemplateValues(tableCustomHeader, fieldNameValueMap, fieldOptionalList, aplFieldMap, templateFieldDelimiter);
				String[] tokens = headerTemplate.split("\n");
				for (int i=0; i < tokens.length; i++)
				{
					String header, value;
					int firstColon = tokens[i].indexOf(":");
					if (firstColon > 0)
					{
						header = tokens[i].substring(0, firstColon).trim();
						value = tokens[i].substring(firstColon+1).trim();
						if (this.debug) Functions.logMessage(context,0,"Adding Header: " + header + ": " + value);
						webConn.setRequestProperty(header, value);
					}
					else
					{
						if (this.debug) 
						{
							Functions.logMessage(context,0,"Error adding header, not in the format header:value");
							Functions.logMessage(context,0,tokens[i]);
						}
					}
				}
			}
		}
		else
			webConn.setRequestProperty("Accept", "*/*");
		return null;
    }
	
	/**
	 * Called when the plug-in is terminated.
	 * 
	 * @param context 	The AR plug-in context object
	 * @throws 			ARException
	 */
	public void terminate(ARPluginContext context) throws ARException
	{
		// Only logs; the AR connection and cache records are left as they are.
		Functions.logMessage(context,0,"terminate()");
	}
	
	/**
	 * Does nothing unless a bypass socket factory was built and the connection is https; each
	 * newly opened connection needs this call again.
	 */
	private void applyCertBypass(URLConnection connection, SSLSocketFactory socketFactory)
	{
		if (socketFactory != null && connection instanceof HttpsURLConnection)
		{
			((HttpsURLConnection)connection).setSSLSocketFactory(socketFactory);
			((HttpsURLConnection)connection).setHostnameVerifier(allHostsValid);
		}
	}
	
	/**
	 * Adds the given methods to HttpURLConnection's list of allowed request methods through reflection.
	 */
	private static void allowMethods(String... methods) 
	{
	    // Reflection makes HttpURLConnection's private static methods array writable by clearing
	    // FINAL in its modifiers, then replaces the array with the old names plus the new ones. A
	    // LinkedHashSet keeps the order and drops duplicates, and any reflection failure is
	    // rethrown as IllegalStateException.
	    try 
	    {
	        Field methodsField = HttpURLConnection.class.getDeclaredField("methods");
	        Field modifiersField = Field.class.getDeclaredField("modifiers");
	        modifiersField.setAccessible(true);
	        modifiersField.setInt(methodsField, methodsField.getModifiers() & ~Modifier.FINAL);
	        methodsField.setAccessible(true);
	        String[] oldMethods = (String[]) methodsField.get(null);
	        Set<String> methodsSet = new LinkedHashSet<>(Arrays.asList(oldMethods));
	        methodsSet.addAll(Arrays.asList(methods));
	        String[] newMethods = methodsSet.toArray(new String[0]);
	        methodsField.set(null, newMethods);
	    } 
	    catch (NoSuchFieldException | IllegalAccessException e) 
	    {
	        throw new IllegalStateException(e);
	    }
	}
}
