/*
 * Runs one queued bulk update, described by a record on the configured query form, as a thread.
 * run logs in using settings held statically on TransactionIsolationPlugin and finds the query
 * record by GUID. It then gathers the field names and text values to set, resolves each name to a
 * field ID and data type, and converts each value with addValue. The resulting entry is applied to
 * every record on the target form that the stored qualification matches. Every message goes
 * through output into a buffer, which is finally written back to the query record together with a
 * status value.
 */
package com.midanix;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.AttachmentValue;
import com.zaldetra.arsys.api.CurrencyValue;
import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.DateInfo;
import com.zaldetra.arsys.api.DiaryListValue;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.FieldCriteria;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.SQLResult;
import com.zaldetra.arsys.api.SelectionField;
import com.zaldetra.arsys.api.Time;
import com.zaldetra.arsys.api.Timestamp;
import com.zaldetra.arsys.api.Value;
import com.zaldetra.arsys.pluginsvr.plugins.ARPluginContext;
import com.zaldetra.arsys.util.ARUtilEgcp;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DateTimeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends Thread, so all of the work happens in run; the constructor only stores the plugin
 * context and the GUID.
 */
public class SetEntries extends Thread {

	/**
	 * conn is assigned in run. A null context means running without the plugin, so error messages
	 * go through output (which also prints them) instead of the plugin log.
	 */
	ARServerUser conn = null;
	ARPluginContext context = null;
	
	boolean debug = false;
	
	/**
	 * guid selects the query record. formName and formQuery name the target form and its
	 * qualification. fieldName and fieldValue hold either the single field to set or the last pair
	 * read from the fields form.
	 */
	String guid = null;
	String fieldName = null;
	String fieldValue = null;
	String formName = null;
	String submitter = null;
	String formQuery = null;
	
	/**
	 * Collects every output message, one per line; its whole text becomes the diary value written
	 * back to the query record at the end of run.
	 */
	StringBuffer sUpdateDiary = new StringBuffer();
	
	public SetEntries(ARPluginContext context, String guid) {
		this.context = context;
		this.guid = guid;	
	}
	
	/**
	 * Converts fieldValue to the Value type that fieldType names, stores it in entry under fieldID
	 * and returns the same entry. A value that fails with a caught exception (attachment read,
	 * timestamp parse, enum field lookup) or has an unhandled type is logged and left out.
	 * NumberFormatException and index errors from the number, date and time parsing propagate to
	 * the caller.
	 */
	private Entry addValue(Entry entry, String form, String fieldName, int fieldID, int fieldType, String fieldValue)
	{
		// Null, empty, NULL in any letter case and $\NULL$ all store an empty Value for the field
		// instead of leaving it out of the entry.
		if (fieldValue ==  null || fieldValue.equals("") || fieldValue.equalsIgnoreCase("NULL") || fieldValue.equalsIgnoreCase("$\\NULL$"))
		{
			entry.put(fieldID, new Value());
		}
		else {
			// The attachment value is built from fieldValue; an IOException while doing so drops
			// the field.
			if (fieldType == DataType.ATTACHMENT.toInt()) {
				try {
					entry.put(fieldID, new Value(new AttachmentValue(fieldValue)));
				} catch (IOException e) {
					e.printStackTrace();
					output("Error reading attachment for field " + fieldName + ", Error value: " + e.getMessage());
				}
			}
			else if  (fieldType == DataType.DECIMAL.toInt())
			{
				// BigDecimal and CurrencyValue parse the text themselves; BigDecimal throws
				// NumberFormatException on text that is not a decimal number.
				entry.put(fieldID, new Value(new BigDecimal(fieldValue)));
			}
			else if  (fieldType == DataType.CURRENCY.toInt())
			{
				entry.put(fieldID, new Value(new CurrencyValue(fieldValue)));
			}
			else if (fieldType == DataType.DATE.toInt())
			{
				// Dates are read as month/day/year. A value without two slashes makes substring or
				// parseInt throw, and a month or day out of range makes DateInfo throw; the caller
				// logs that and leaves the field out.
				int marker = fieldValue.indexOf("/");
				int marker2 = fieldValue.indexOf("/",marker+1);
				
				// The parts are read in month, day, year order and passed to DateInfo in year,
				// month, day order.
				int month = Integer.parseInt(fieldValue.substring(0,marker));
				int day=Integer.parseInt(fieldValue.substring(marker+1,marker2));
				int year=Integer.parseInt(fieldValue.substring(marker2+1,fieldValue.length()));
				
				entry.put(fieldID, new Value(new DateInfo(year, month, day)));
			}
			else if (fieldType == DataType.DIARY.toInt()) {
				// The text is set as appended text on an otherwise empty diary list.
				DiaryListValue dlv = new DiaryListValue();
				dlv.setAppendedText(fieldValue);
				entry.put(fieldID, new Value(dlv));	
			}
			else if  (fieldType == DataType.REAL.toInt()) 
			{
				entry.put(fieldID, new Value(Double.parseDouble(fieldValue)));
			}
			else if  (fieldType == DataType.INTEGER.toInt()) {
				entry.put(fieldID, new Value(Integer.parseInt(fieldValue)));
			}
			else if (fieldType == DataType.CHAR.toInt()) {
				entry.put(fieldID, new Value(fieldValue, DataType.CHAR));
			}
			else if (fieldType == DataType.TIME_OF_DAY.toInt()) {
				
				// Accepts h:mm or h:mm:ss, optionally followed by AM or PM, and converts it to a
				// count of seconds. For example, in "3:05 PM" the first colon is at 1 and there is
				// no second one. Hours 3 become 15, the minutes at positions 2 to 3 give 5 and
				// seconds stay 0, so the total is 54300.
				int totSeconds = 0;
				int hours = 0;
				int min = 0;
				int sec = 0;
				
				int marker = fieldValue.indexOf(":");
				int marker2 = fieldValue.indexOf(":", marker+1);
				
				hours += Integer.parseInt(fieldValue.substring(0,marker));
				
				// 12 PM stays 12 and 12 AM becomes 0. For "12:30:15 AM" this gives 0, 30 and 15,
				// so 1815 seconds.
				if (fieldValue.indexOf("PM") >= 0 && hours < 12)
				{
					hours = hours + 12;
				}
				else if (fieldValue.indexOf("AM") >= 0 && hours == 12)
				{
					hours = 0;
				}
				
				// Minutes and seconds must be exactly two digits directly after their colon; a
				// shorter part, as in "3:5", makes substring or parseInt throw.
				min = Integer.parseInt(fieldValue.substring(marker + 1,marker + 3));
				if (marker2 > 0) {
					sec = Integer.parseInt(fieldValue.substring(marker2 + 1,marker2 + 3));
				}
				
				totSeconds = hours*3600+min*60+sec;
				entry.put(fieldID, new Value(new Time(totSeconds)));
 			}
			else if (fieldType == DataType.TIME.toInt()) {
				try
				{
					// The text must match this 24-hour pattern, and a ParseException drops the
					// field. SimpleDateFormat is lenient by default, so out-of-range parts roll
					// over instead of failing.
					DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
					entry.put(fieldID, new Value(new Timestamp(df.parse(fieldValue))));
				} catch (ParseException e) {
					output("Error Parsing Date/Time field " + fieldName + ", Error value: " + e.getMessage());
				}
			}
			else if (fieldType == DataType.ENUM.toInt())
			{
				// Fetches the field's display instance list so that a text alias can be mapped to
				// its numeric enum value, using the key of the first display instance.
				FieldCriteria fc = new FieldCriteria();
				fc.setPropertiesToRetrieve(FieldCriteria.DISPLAY_INSTANCE_LIST);
				
				try 
				{
					SelectionField sf = (SelectionField) conn.getField(form, fieldID, fc);
					try
					{
						// If the alias lookup's result does not parse as an integer, the catch
						// parses fieldValue itself. A value that is neither an alias nor a number
						// then throws NumberFormatException out of addValue.
						int enumValue = Integer.parseInt(sf.getEnumValueFromAlias(sf.getDisplayInstance().firstKey(),fieldValue));
						entry.put(fieldID, new Value(enumValue));
					} catch (NumberFormatException e) {
						// Not an alias, treat the value as the numeric enum value
						entry.put(fieldID, new Value(Integer.parseInt(fieldValue)));
					}
					
				} catch (ARException e) {
					output("Error getting field: " + fieldType + " Field Name '" + fieldName + "' on form '" + form + "': " + e.getMessage());
				}
			}
			else {
				output("Unhandled Field Type: " + fieldType + " Field Name '" + fieldName + "' on form '" + form + "'");
			}
		}
		
		return entry;
	}
	
	/**
	 * Every message is kept for the diary; it is printed as well only when there is no plugin
	 * context.
	 */
	private void output(String s) {
		sUpdateDiary.append(s + "\n");
		
		if (context == null) {
			System.out.println(s);	
		}
	}
	
	@SuppressWarnings("deprecation")
	public void run() {
		// keepTrying is cleared by a failure after the query record has been read, and later steps
		// check it before running. retryCount is reused by all three retry loops.
		boolean keepTrying = true;
		int retryCount = 0;
		
		if (debug) {
			output(new java.util.Date().toString() + " Starting");
		}
		
		// Start time for the elapsed-time message written after the updates.
		long actionStart = System.currentTimeMillis();
		String message = "";
		
		//Use RAS to login, if available
		if (TransactionIsolationPlugin.RASHash != null && !TransactionIsolationPlugin.RASHash.isEmpty()) {
			// Logs in as the fixed service user, passing the result of GCEUtilApp on RASHash where
			// the user-name branch passes the password. Without a hash, a user name is required
			// and a null password is sent as an empty string.
			conn = new ARServerUser("Remedy Application Service", new ARUtilEgcp().GCEUtilApp(TransactionIsolationPlugin.RASHash), null, TransactionIsolationPlugin.serverName, TransactionIsolationPlugin.tcpPort);
			message = "Logging in with user 'Remedy Application Service'";
			output(message);
		}
		else {
			if (TransactionIsolationPlugin.userName == null || TransactionIsolationPlugin.userName.isEmpty()) {
				message = "Error connecting to Remedy server '" + TransactionIsolationPlugin.serverName + "', please execute through plugin, provide a RASHash, or a username/password";
				if (context != null) {
					context.logMessage(context.getPluginInfo(), 2, message);
				}
				else {
					output(message);
				}
				return;	
			}
			String pass = TransactionIsolationPlugin.userPass;
			if (pass == null) {
				pass = "";
			}
			conn = new ARServerUser(TransactionIsolationPlugin.userName, pass, null, TransactionIsolationPlugin.serverName, TransactionIsolationPlugin.tcpPort);
			message = "Logging in with user '" + TransactionIsolationPlugin.userName + "'";
			output(message);
		}
		
		//Actually log in here!
		try 
		{
			// A login failure ends run before any record is read or changed.
			conn.login();
		}
		catch (ARException ex) 
		{
			message = "Error connecting to Remedy server '" + TransactionIsolationPlugin.serverName + "': " + ex.getMessage();
			if (context != null) {
				context.logMessage(context.getPluginInfo(), 2, message);
			}
			else {
				output(message);
			}
			return;
		}
		
		//Set the timeouts
		conn.setTimeoutNormal(TransactionIsolationPlugin.timeout);
		// The same configured timeout is applied to normal, long and extra-long calls.
		conn.setTimeoutLong(TransactionIsolationPlugin.timeout);
		conn.setTimeoutXLong(TransactionIsolationPlugin.timeout);
		
		//Use a private RPC Queue if a queue is specified
		if (TransactionIsolationPlugin.rpcQueue > 0){
			try {
				conn.usePrivateRpcQueue(TransactionIsolationPlugin.rpcQueue);
			}
			catch (ARException ex) {
				message = "Error using private RPC Queue '" + TransactionIsolationPlugin.rpcQueue + "': " + ex.getMessage() + ", using default";
				if (context != null) {
					context.logMessage(context.getPluginInfo(), 2, message);
				}
				else {
					output(message);
				}
			}
		}
		
		//Impersonate the user
		if (TransactionIsolationPlugin.impersonateUser && context != null) {
			try {
				conn.impersonateUser(context.getUser());
				message = "Connection impersonating '" + context.getUser() + "'";
				output(message);
			}
			catch (ARException ex) {
				message = "Error impersonating '" + context.getUser() + "': " + ex.getMessage();
				if (context != null) {
					context.logMessage(context.getPluginInfo(), 2, message);
				}
				output(message);
			}
		}
		
		int[] queryFieldIDs;
		// These field IDs are read from the query record. Target-form records are asked only for
		// fidRequestID, since only their entry IDs are used.
		int fidRequestID = 1;
		int fidFormName = 1000006000;
		int fidFormQuery = 1000006001;
		int fidFieldName = 1000006002;
		int fidFieldValue = 1000006003;
		
		//Create the Qualifier
		QualifierInfo queryQual=null;
		
		if (debug) 
		{
			output(new java.util.Date().toString() + " Getting Query record");
		}
		
		// Matches the query-form record whose GUID field equals this thread's guid, with the guid
		// placed inside double quotes.
		String qualS = "'GUID' = \"" + guid + "\"";
		
		try 
		{	
			queryQual = conn.parseQualification(TransactionIsolationPlugin.queryForm, qualS);	
		}
		catch (ARException ex) 
		{
			message = "Error parsing qualification for query record: " + ex.getMessage();
			if (context != null)
			{
				context.logMessage(context.getPluginInfo(), 2, message);
			}
			else 
			{
				output(message);
			}
			// Login has succeeded by this point, so this and every later early return logs out
			// first.
			conn.logout();
			return;
		}
	
		if (debug)
		{
			output(new java.util.Date().toString() + " Query Record retrieved");
		}
		
		queryFieldIDs = new int[] {fidRequestID, fidFormName, fidFormQuery, fidFieldName, fidFieldValue};	
		List <Entry> queryEntryList = null;
		
		retryCount = 0;
		// Tries up to retryCount times, sleeping one second after an empty result or any
		// exception; an interrupt during the sleep is ignored. With retryCount 0 or less no
		// attempt is made, and the record counts as not found.
		while (retryCount < TransactionIsolationPlugin.retryCount)
		{
		 	try 
		 	{
		 		retryCount ++;
		 		// Asks for entries starting at 0, at most 1, returning only the five field IDs
		 		// above.
		 		queryEntryList = conn.getListEntryObjects(TransactionIsolationPlugin.queryForm, queryQual, 0, 1, null, queryFieldIDs, false, null);	
				if (queryEntryList == null || queryEntryList.size() <= 0) 
				{
					try 
					{
						Thread.sleep(1000);
					} 
					catch (InterruptedException ex1) {	}	
					continue;
				}
			} 
		 	catch (Exception ex) 
			{
				try 
				{
					Thread.sleep(1000);
				} 
				catch (InterruptedException ex1) {	}	
				continue;
			}
			break;
		}
		if (queryEntryList == null || queryEntryList.size() <= 0) 
		{
			message = "Error getting query entry";
			if (context != null) {
				context.logMessage(context.getPluginInfo(), 2, message);
			}
			else 
			{
				output(message);
			}
			conn.logout();
			return;
		}
		
		if (queryEntryList.size() > 0) 
		{
			
			// Each entry overwrites the four values, so the last one read is the one used.
			for(Entry entry: queryEntryList)
			{
				formName = entry.get(fidFormName).toString();
				formQuery = entry.get(fidFormQuery).toString();
				fieldName = entry.get(fidFieldName).toString();
				fieldValue = entry.get(fidFieldValue).toString();
			}
			
			if (debug) 
			{
				output(new java.util.Date().toString() + " Populating fieldElementsMap");
			}
			
			// Keyed by field name, so each name is resolved to an ID and type once and a repeated
			// name keeps only its last value.
			Map <String, FieldElements> fieldMap = new HashMap <String, FieldElements>();
			
			//Transform the field names and values to a map so we only have to do the field lookup once
			if (fieldName != null && (!fieldName.equals("")))
			{
				FieldElements fe = new FieldElements(fieldName, fieldValue);
				fieldMap.put(fieldName, fe);
			}
			else 
			{	
				int [] fieldQueryFieldIDs = {fidFieldName, fidFieldValue};
				List <Entry> fieldEntries = null;
				
				try
				{
					fieldEntries = conn.getListEntryObjects(TransactionIsolationPlugin.fieldsForm, queryQual, 0, 0, null, fieldQueryFieldIDs, false, null);
				} 
				catch (ARException ex) 
				{
					message = "Error Getting List of fields for Update: " + ex.getMessage();
					if (context != null) 
					{
						context.logMessage(context.getPluginInfo(), 2, message);
					}
					else
					{
						output(message);
					}
					// After this failure the map stays empty and every later step is skipped.
					keepTrying = false;
				}
				
				if (fieldEntries != null) 
				{
					for(Entry entry: fieldEntries)
					{
						fieldName = entry.get(fidFieldName).toString();
						fieldValue = entry.get(fidFieldValue).toString();
				
						FieldElements fe = new FieldElements(fieldName, fieldValue);
						fieldMap.put(fieldName, fe);
					}
				}
			}
			
			if (debug)
			{
				output(new java.util.Date().toString() + " Getting Field details");
			}
			
			Entry updateEntry = new Entry();
			
			// An exception from isAdministrator leaves admin false, so the field-list lookup is
			// used instead of SQL.
			boolean admin = false;
			try {
				admin = conn.isAdministrator();
			} catch (ARException ex)
			{
				
			}
			// Non-administrators resolve names through the form's field list. Each listed field
			// whose name is in the map has its ID and data type copied into it, and names not
			// found on the form keep ID and type 0.
			if (!admin && keepTrying) 
			{
				FieldCriteria fc = new FieldCriteria();
				 fc.setPropertiesToRetrieve(FieldCriteria.NAME | FieldCriteria.DATATYPE);
				 
				 List <Field> fieldList = null;
		 		 
		 		 try
		 		 {	
		 			fieldList = conn.getListFieldObjects(formName, 511, 0L, fc);
				 } 
		 		 catch (ARException ex) 
				 {
		 			message = "Unable to get list of fields for form '" + formName + "': " + ex.getMessage();
		 			if (context != null) 
		 			{
		 				context.logMessage(context.getPluginInfo(), 2, message);
		 			}
		 			else
		 			{
		 				output(message);
		 			}
		 			keepTrying = false;
				 }
		 		 
		 		 // The keepTrying check also keeps the loop from running when fieldList is still
		 		 // null after a failed lookup.
		 		 if (keepTrying)
		 		 {
		 			for (Field field: fieldList)
			 		 {
			 			 String curFieldName = field.getName();
			 			 if(fieldMap.containsKey(curFieldName)) 
			 			 {
			 				 FieldElements fe = fieldMap.get(curFieldName);
			 				 
			 				 int fieldID = field.getFieldID();
			 				 int fieldDataType = field.getDataType();
			 				 
			 				 fe.setFieldID(fieldID);
			 				 fe.setDataType(fieldDataType);
			 			 
			 				 fieldMap.put(curFieldName, fe);
			 			 }
			 		 }
		 		 }
			}
			
			// For each mapped field, administrators look up its ID and type with direct SQL, and
			// the value is then converted into updateEntry. The loop variable hides the fieldName
			// field.
			for (String fieldName: fieldMap.keySet())
			{
				FieldElements fe = fieldMap.get(fieldName);
				
				if (admin) 
				{
					String queryS = "select distinct f.fieldId, f.datatype from field f inner join arschema a on a.schemaId = f.schemaId\t";
					// Single quotes in the form and field names are doubled so they stay inside
					// the SQL string literals, and String.valueOf turns a null form name into the
					// text null.
					queryS += "where a.name = '" + String.valueOf(formName).replace("'", "''") + "' and f.fieldName = '" + String.valueOf(fieldName).replace("'", "''") + "'";
					
					SQLResult queryResults = null;
					try {
						queryResults = conn.getListSQL(queryS, 0, true);
					} 
					catch (ARException ex) 
					{
						message = "Error getting field attributes: " + ex.getMessage();
						if (context != null) {
							context.logMessage(context.getPluginInfo(), 2, message);
						}
						else
						{
							output(message);
						}
						keepTrying = false;
					}
					
					if (keepTrying)
					{
						// If several rows come back, the last row's ID and type are kept. No rows
						// clears keepTrying, which skips this field, every later field and the
						// update itself.
						if (queryResults.getTotalNumberOfMatches() > 0)
						{
							List<List<Value>> sqlResultsList = queryResults.getContents();
							for (List<Value> fieldValueList: sqlResultsList)
							{
								fe.setFieldID(fieldValueList.get(0).getIntValue());
								fe.setDataType(fieldValueList.get(1).getIntValue());
							}
						}
						else 
						{
							message = "Unable to retrieve field data for field '" + fieldName + "' from meta-data: " + queryS;
							if (context != null) {
								context.logMessage(context.getPluginInfo(), 2, message);
							} 
							else 
							{
								output(message);
							}
							keepTrying = false;
						}
					}
				}
				// Once keepTrying is false no more values are added. The catch keeps one badly
				// formatted value from stopping the other fields.
				if (keepTrying) {
					try {
						updateEntry = addValue(updateEntry, formName, fieldName, fe.getFieldID(), fe.getDataType(), fe.getFieldValue());
					} catch (NumberFormatException | StringIndexOutOfBoundsException | DateTimeException e) {
						// A value in an unexpected format is left out of the update, as a date/time is.
						output("Error parsing value '" + fe.getFieldValue() + "' for field " + fieldName + ": " + e.getMessage());
					}
				}
			}
			
			if (debug)
			{
				output(new java.util.Date().toString() + " Querying for records to update");
			}
		
			QualifierInfo formQual = null;

			// The stored qualification is parsed against the target form only if every earlier
			// step succeeded.
			if (keepTrying)
			{
				try 
				{
					formQual = conn.parseQualification(formName, formQuery);
				}
				catch (ARException ex)
				{
					message = "Error parsing Qualification (" + formQuery + ") for form " + formName + "\n" + ex.getMessage();
					if (context != null)
					{
						context.logMessage(context.getPluginInfo(), 2, message);
					}
					else
					{
						output(message);
					}
					keepTrying = false;
				}
			}
			
			List <Entry> updateEntryList = null;
			int [] updateFieldIDs = {fidRequestID};

			String exceptionMessage = "";
			
			retryCount = 0;
			if (keepTrying)
			{
				// Uses the same retry count as the query-record loop, but an empty list counts as
				// success; only exceptions are retried, and the last message is kept for the error
				// report.
				while (retryCount < TransactionIsolationPlugin.retryCount)
				{
					try 
					{
						retryCount ++;
						updateEntryList = conn.getListEntryObjects(formName, formQual, 0, 0, null, updateFieldIDs, false, null);
				
						break;
					}
					catch (Exception ex) 
					{
						exceptionMessage = ex.getMessage();
						try 
						{
							Thread.sleep(1000);
						} 
						catch (InterruptedException ex1) {	}	
					}
				}
				// A null list means every attempt threw or no attempt was made.
				if (updateEntryList == null) 
				{
					message = "Error getting Entries for Update from " + formName + " with query (" + formQuery + ")\n" + exceptionMessage;
					if (context != null) {
						context.logMessage(context.getPluginInfo(), 2, message);
					}
					else 
					{
						output(message);
					}
					keepTrying = false;
				}
			}
	
			if (debug)
			{
				output(new java.util.Date().toString() + " Updating those records");
			}
			
			// A null list left by an earlier failure also falls into the no-entries branch below.
			if (updateEntryList != null && updateEntryList.size() > 0) 
			{
				output("Starting update to form '" + formName + "' with query (" + formQuery + ") (" + updateEntryList.size() + " record(s))");
				
				output("Setting following fields and values");
				for (String fieldName: fieldMap.keySet())
				{	
					output("\t" + fieldName + ": " + fieldMap.get(fieldName).fieldValue);
				}
				
				output("The following entries were updated");
				// The one updateEntry is reused for every match with only its entry ID changed. A
				// failed setEntry is logged and the loop goes on, so some records can be updated
				// while others are not.
				for(Entry entry: updateEntryList)
				{
					String entryID = entry.getEntryId();
					updateEntry.setEntryId(entryID);
					try
					{
						conn.setEntry(formName, entryID, updateEntry, new Timestamp(), 0);
						output(entryID);
					}
					catch (ARException ex)
					{
						output("Error updating entry " + entryID + " on " + formName + " with query (" + formQuery + ")\n" + ex.getMessage());
					}
				}
			}
			else 
			{
				output("No entries found for form '" + formName + "' with query (" + formQuery + ")");
			}
			
			long actionEnd = System.currentTimeMillis();
			// Whole seconds since actionStart, shown as minutes and remaining seconds; 125 seconds
			// prints as 2 Min(s) and 5 second(s).
			long actionSeconds = (actionEnd - actionStart)/1000;
	
			if (updateEntryList != null)
			{
				output("Updating " + updateEntryList.size() + " record(s) took " + actionSeconds/60 + " Min(s) and " + actionSeconds%60 + " second(s)");
			}
			
			// Writes the buffered messages and an Executed status back to each query record, even
			// when earlier steps failed, with the same one-second retry rule.
			for (Entry queryEntry: queryEntryList)
			{
				Entry entry = new Entry();
				
				// The diary text is captured when this record's entry is built, so messages output
				// after this point are not part of it.
				Value diaryValue = new Value(sUpdateDiary.toString());
				Value statusValue = new Value("Executed");
				entry.put(1000006004, diaryValue); //Update Diary
				entry.put(APLConstants.fidStatus, statusValue); //Status
				
				retryCount = 0;
				boolean updated = false;
				while (retryCount < TransactionIsolationPlugin.retryCount)
				{
					try 
					{
						retryCount ++;
						conn.setEntry(TransactionIsolationPlugin.queryForm, 
								queryEntry.getEntryId(), 
								entry, 
								new Timestamp(0L), 0);
				
						updated = true;
						break;
					}
					catch (Exception ex) 
					{
						exceptionMessage = ex.getMessage();
				
						try 
						{
							Thread.sleep(1000);
						} 
						catch (InterruptedException ex1) {	}	
					}		
				}
				// A failed write-back is only reported; run still goes on to log out.
				if (!updated) 
				{
					message = "Error updating record on " + TransactionIsolationPlugin.queryForm + "\n" + exceptionMessage;
					if (context != null) 
					{
						context.logMessage(context.getPluginInfo(), 2, message);
					}
					else 
					{ 	
						output(message);
					}
				}
			}
			
			if (debug)
			{
				output(new java.util.Date().toString() + " Finished");
			}
		}
		else 
		{
			message = "search of (" + qualS + ") returned 0 records";
			if (context != null) {
				context.logMessage(context.getPluginInfo(), 2, message);
			}
			else
			{
				output(message);
			}
		}
		// Reached on the normal path; every earlier return after a successful login has already
		// logged out.
		conn.logout();
	}

}
