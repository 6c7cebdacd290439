/*
 * Reports which fields on each form carry full-text or multi-form search indexing, or strips those
 * settings from the fields listed in a file. main merges a properties file with command-line
 * options into static connection settings and logs in. It then takes one of two modes. In report
 * mode it lists the forms, labels each one, and has populateFormFieldMap fill three TreeMaps keyed
 * by form name. It prints those maps and can also write them as Form||Field lines. In remove mode
 * it reads such a file, loads each named form's indexed fields into the same maps and hands them
 * to clearFieldFTSProperties. The static conn is shared by every method, and the two helpers
 * replace it, so any later call uses the newest connection.
 */
package com.midanix;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.ArchiveInfo;
import com.zaldetra.arsys.api.AttachmentFieldLimit;
import com.zaldetra.arsys.api.AuditInfo;
import com.zaldetra.arsys.api.CharacterFieldLimit;
import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.DiaryFieldLimit;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.FieldCriteria;
import com.zaldetra.arsys.api.FieldLimit;
import com.zaldetra.arsys.api.Form;
import com.zaldetra.arsys.api.FormCriteria;
import com.zaldetra.arsys.api.ObjectPropertyMap;
import com.zaldetra.arsys.api.SQLResult;
import com.zaldetra.arsys.api.Value;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class FTSIndex {

	private static Logger logger = Logger.getLogger(FTSIndex.class);
	
	/**
	 * Config file values are loaded first and command-line options then overwrite them; an empty
	 * server or user ends the run after the syntax text is printed.
	 */
	static String server = "";
	static String user = "";
	static String pass = "";
	static String tcpPortS = "";
	static String outputFile = "APLFTSIndexOutput.log";
	/**
	 * Holds only forms with at least one indexed field, filled by populateFormFieldMap; being a
	 * TreeMap, the report lists forms alphabetically.
	 */
	static Map<String,String> formTypeMap = new TreeMap<String,String>();
	/**
	 * Maps form name to a map of indexed field name to field ID, holding only fields whose index
	 * description turned out non-empty.
	 */
	static Map<String,Map<String,Integer>> formNameIDMap = new TreeMap<String,Map<String,Integer>>();
	/**
	 * Maps form name to a map of field name to index description, such as "FTS and MFS, MFS
	 * Category Name: Notes".
	 */
	static Map<String,Map<String,String>> formNameTypeMap = new TreeMap<String,Map<String,String>>();
	
	/**
	 * Replaced by populateFormFieldMap and clearFieldFTSProperties on each server fetch, so no
	 * caller should keep its own reference.
	 */
	static ARServerUser conn = null;
	/**
	 * Stays 0 when no port is given or the given port fails to parse; the login message shows a
	 * port only when this is above 0.
	 */
	static int tcpPort = 0;
	
	public static void main(String args[]) {
		String intro = "Sample Tools - http://sampletools.example";
		String app = "APL FTS Index";
		String version = "2.4";
		String configFileName = "APLFTSIndex.properties";
		String removeFileName = "";
		String createRemoveFileS = "";
		String autoCreateRemoveFileName = "APLFTSIndexRemove.txt";
		boolean remove = false;
		boolean createRemoveFile = false;
		boolean verbose = false;
		
		// Logging is configured from the default file name before -c is read, so a -c option
		// changes the properties source but not the logging setup.
		PropertyConfigurator.configure(configFileName);
		
		Properties config = new Properties();
		
		int argIndex = 0;
		// -c is looked for anywhere on the line, also after an option that takes a value
		while (argIndex < args.length) {
			String arg = args[argIndex++];
			if (arg.equals("-c")) {
				if (argIndex < args.length)
					configFileName = args[argIndex++];
			}
		}
		
		// Only non-empty, trimmed values override the defaults; if the file cannot be opened, the
		// run continues on the command-line options alone.
		try {
		    FileInputStream configStream = new FileInputStream(configFileName);
		    config.load(configStream);
		    configStream.close();
		    if (config.getProperty("server") != null && !config.getProperty("server").equals(""))
		    	server = config.getProperty("server").trim();
		    if (config.getProperty("user") != null && !config.getProperty("user").equals(""))
		    	user = config.getProperty("user").trim();
		    if (config.getProperty("pass") != null && !config.getProperty("pass").equals(""))
		    	pass = config.getProperty("pass").trim();
		    if (config.getProperty("tcpPort") != null && !config.getProperty("tcpPort").equals(""))
		    	tcpPortS = config.getProperty("tcpPort").trim();
		    if (config.getProperty("createRemoveFile") != null && !config.getProperty("createRemoveFile").equals(""))
		    	createRemoveFileS = config.getProperty("createRemoveFile").trim();
		    if (config.getProperty("removeFile") != null && !config.getProperty("removeFile").equals(""))
		    	removeFileName = config.getProperty("removeFile").trim();
		} catch (IOException e) {
			logger.error("Error opening config file, running purely on command line parameters.");
		}
		
		// Any non-empty value enables it, whatever the text says, so createRemoveFile=no also
		// turns it on.
		if (!createRemoveFileS.equals(""))
			createRemoveFile = true;
		
		argIndex = 0;
		// Parsing stops at the first argument not starting with "-"; unknown options are skipped
		// as a single token, and -c is matched again only to step over its value.
		while (argIndex < args.length && args[argIndex].startsWith("-")) {
			String arg = args[argIndex++];
			if (arg.equals("-c")) {
				if (argIndex < args.length)
					configFileName = args[argIndex++];
			}
			else if (arg.equals("-x")) {
			    if (argIndex < args.length)
			    	server = args[argIndex++];
			    else {
			    	giveSyntax();
			    	System.exit(1);
			    }
			}
			else if (arg.equals("-u")) {
			    if (argIndex < args.length)
			    	user = args[argIndex++];
			    else {
			    	giveSyntax();
			    	System.exit(1);
			    }
			}
			else if (arg.equals("-p")) {
			    if (argIndex < args.length)
			    	pass = args[argIndex++];
			    else {
			    	giveSyntax();
			    	System.exit(1);
			    }
			}
			else if (arg.equals("-t")) {
			    if (argIndex < args.length)
			    	tcpPortS = args[argIndex++];
			    else {
			    	giveSyntax();
			    	System.exit(1);
			    }
			}
			else if (arg.equals("-rf")) {
			    if (argIndex < args.length)
			    	removeFileName = args[argIndex++];
			    else {
			    	giveSyntax();
			    	System.exit(1);
			    }
			}
			else if (arg.equals("-crf")) {
			    createRemoveFile = true;
			}
			else if (arg.equals("-v")) {
			    verbose = true;
			}
		}

		if (server.equalsIgnoreCase("") || user.equalsIgnoreCase("")) {
			giveSyntax();
			System.exit(1);
		}
		
		try {
			// A value such as "abc" makes parseInt throw, which leaves tcpPort at 0 and only logs
			// the error.
			if (!tcpPortS.equalsIgnoreCase("")) tcpPort = Integer.parseInt(tcpPortS.trim());
		} catch (Exception e) {
			logger.error("Error processing TCP Port, using Port Mapper");		
		}
		
		// Having a remove file name selects remove mode, and in that mode -crf and -v have no
		// effect.
		if (!removeFileName.equals(""))
			remove = true;
		
		logger.info(intro);
		logger.info(app + " " + version);
		
		conn = new ARServerUser(user, pass, null, server, tcpPort);
		try {
			conn.login();
			String message = "Connected to '" + server + "'";
			if (tcpPort > 0) {
				message += " on port " + tcpPort;
			}
			logger.info(message);
		} catch (ARException e) {
			logger.error("Error Logging into " + server + ": " + e.getMessage());
			System.exit(1);
		}

		// Report mode: every form is labeled and scanned, and only forms that have indexed fields
		// reach the printed output.
		if (!remove) {
			List<Form> formList = null;
			FormCriteria formCriteria = new FormCriteria();
			
			formCriteria.setPropertiesToRetrieve(FormCriteria.NAME | FormCriteria.SCHEMA_TYPE
					| FormCriteria.ARCHIVE_INFO | FormCriteria.AUDIT_INFO);
			
			try {
				formList = conn.getListFormObjects(0, 1024, null, null, formCriteria);
				logger.info("Form list retrieved (" + formList.size() + ") forms");
			} catch (ARException e) {
				logger.error("Error getting list of froms from '" + server + "': " + e.getMessage());
				System.exit(1);
			}
			
			logger.info("Processing Fields for all forms");
			for (Form form : formList) {
				String formName = form.getName();
				
				if (verbose)
					logger.debug("Processing form '" + formName + "'");
				
				int formType = form.getFormType();
				String formTypeS = "";
				AuditInfo formAuditInfo = form.getAuditInfo();
				ArchiveInfo formArchiveInfo = form.getArchiveInfo();
				// Null when the query fails or finds no row, which produces labels such as
				// "Regular (null)".
				String schemaID = getSchemaID(formName);
				
				// For type 1 the audit test comes first, so a form with a disabled audit source
				// and an archive source is labeled Audit, not Archive.
				switch (formType) {
					case 1:
						if (!formAuditInfo.getAuditFrom().equals("") &&
								formAuditInfo.isEnable() == false)
							formTypeS = "Audit (" + schemaID + ")";
						else if (!formArchiveInfo.getArchiveFrom().equals("")) {
							formTypeS = "Archive (" + schemaID + ")";
						}
						else
							formTypeS = "Regular (" + schemaID + ")";
						break;
					case 2:
						formTypeS = "Join (" + schemaID + ")";
						break;
					case 3:
						formTypeS = "View (" + schemaID + ")";
						break;
					case 5:
						formTypeS = "Vendor (" + schemaID + ")";
						break;
					default:
						formTypeS = "Unknown (" + schemaID + ")";
						break;
				}
				// The label is stored only if the form turns out to have indexed fields.
				populateFormFieldMap(formName, formTypeS);
			}
			
			if (createRemoveFile) {
				// Written with append false, so each report run truncates any earlier remove file
				// before the field lines are appended.
				output("#File format is either Form or Form||Field, specifying just form name will remove all FTS Indexing from that form (with some attributes being unable to be set because of synchronization with Archive Source", autoCreateRemoveFileName, false);
			}
			
			// print out results here
			for (String formName : formTypeMap.keySet()) {
				String formType = formTypeMap.get(formName);
	
				logger.info(formName + " (" + formType + ")");
				
				// Both maps exist for every key here, because populateFormFieldMap puts all three
				// maps for a form together.
				Map<String,Integer> nameIDMap = formNameIDMap.get(formName);
				Map<String,String> nameTypeMap = formNameTypeMap.get(formName);
				
				// Generated lines look like "Form1||Field1", which is the exact format the remove
				// branch splits back into a form and a field.
				for (String fieldName : nameIDMap.keySet()) {
					int fieldID = nameIDMap.get(fieldName);
					String ftsType = nameTypeMap.get(fieldName);
					logger.info("\t" + fieldName + " (" + fieldID + ") " + ftsType);
					if (createRemoveFile) {
						output(formName + "||" + fieldName, autoCreateRemoveFileName, true);
					}
				}
			}
		}
		else {
			logger.info("Processing Remove file: " + removeFileName);
			
			try(BufferedReader br = new BufferedReader(new FileReader(removeFileName))) {
				for(String line; (line = br.readLine()) != null; ) {
					// Skips comment lines, including the header that -crf writes.
					if (!line.startsWith("#")) {
						// Splits on the literal "||": "Form1||Notes" gives two tokens and removes
						// only Notes, while "Form1" gives one token and clears every indexed
						// field; any third token is ignored.
						String[] tokens = line.split("\\|\\|");
						
						String formName = null;
						String fieldName = null;
						
						if (tokens.length > 0)
							formName = tokens[0];
						if (tokens.length > 1)
							fieldName = tokens[1];

						// Loads the form only if it is not cached yet, and split always returns at
						// least one token, so formName is never null here; the empty label is
						// unused because only the field maps are read.
						populateFormFieldMap(formName, "");

						if (formName != null) {

							Map<String,Integer> nameIDMap = formNameIDMap.get(formName);
							
							if (nameIDMap != null && nameIDMap.size() != 0) {
								if (fieldName == null) {
									// argIndex is reused as the array position, since argument
									// parsing is already finished.
									int[] fieldIDArray = new int[nameIDMap.size()];
									argIndex = 0;
									for (String curFieldName : nameIDMap.keySet()) {
										fieldIDArray[argIndex] = nameIDMap.get(curFieldName);
										argIndex++;
									}
									List<Field> fieldList = null;
									
									try {
										// The cache holds only names and IDs, so the full field
										// objects are fetched again before each one is changed.
										fieldList = conn.getListFieldObjects(formName, fieldIDArray);
										for (Field field : fieldList) {
											clearFieldFTSProperties(field);
										}
									} catch (ARException e) {
										logger.error("Error getting fields for  " + formName + ": " + e.getMessage());
									}									
								}
								else {
									int fieldID;
									try {
										// A name that is not indexed makes get return null, so
										// intValue throws; the catch logs it and moves on to the
										// next line of the file.
										fieldID = nameIDMap.get(fieldName).intValue();										
									} catch (Exception e) {
										logger.error(fieldName + " is not currently set to indexed on " + formName);
										continue;
									}
									Field field;
									try {
										field = conn.getField(formName, fieldID);
										clearFieldFTSProperties(field);
									} catch (ARException e) {
										logger.error("Error getting field " + formName + "||" + fieldName + ": " + e.getMessage());
										continue;
									}
								}												
							}
							else
								logger.info("There are no fields to process on " + formName);
						}
					}
				}
			} catch (FileNotFoundException e) {
				logger.error("FileNotFoundException on " + removeFileName + ": "  + e.getMessage()); 
			} catch (IOException e) {
				logger.error("IOException on " + removeFileName + ": " + e.getMessage());
			}
		}
	
		// Runs in both modes; conn is whichever connection the helpers created last.
		logger.info("Done processing");
		conn.logout();
	}
	
	/**
	 * Prints through the logger, so whether and where the text appears depends on the log4j
	 * configuration.
	 */
	static void giveSyntax() {
		logger.info("java -jar APLFTSIndex.jar -x <server> -u <user> [-c <configFile> -p <password> -t <TCPPort> -crf -rf <removeFile>]");
		logger.info("Required");
		logger.info("-x:\tThis is the server to connect to");
		logger.info("-u:\tUser used to connect to the servers");
		logger.info("Optional");
		logger.info("-c:\tConfig file to use, if undefined it looks at APLFTSIndex.properties file");
		logger.info("-p:\tPassword of the user being used to connect");
		logger.info("-t:\tTCPPort to connect to server, uses port mapper if undefined");
		logger.info("-crf:\tAuto create a remove file from the output of the search");
		logger.info("-rf:\tFile that you want process for Index Removal");
	}
	
	/**
	 * Opens, writes a single CRLF-terminated line and closes on each call; append false empties
	 * the file first, and write errors go to stderr rather than the log.
	 */
	static void output(String text, String file, boolean append) {
		File f = new File(file);

		FileWriter fstream = null;
		try {
			fstream = new FileWriter(f, append);
	
			BufferedWriter out = new BufferedWriter(fstream);
			out.write(text + "\r\n");
			out.flush();
			out.close();
		} catch (IOException e) {
			System.err.println("Error writing to " + file + ": " + e.getMessage());
		}
	}	
	
	/**
	 * Fetches a form's fields only when the form has no cached entries and records each field that
	 * has a non-empty index description. On a fetch error it returns and stores nothing. Object
	 * property 60056 above 0 replaces the category text with "MFS", and a positive full-text
	 * option is put in front of that text: option 1 with both properties set gives "FTS and MFS,
	 * MFS".
	 */
	static void populateFormFieldMap(String formName, String formType) {
		List<Field> fieldList = new ArrayList<Field>();
		
		Map<String,Integer> nameIDMap = formNameIDMap.get(formName);
		Map<String,String> nameTypeMap = formNameTypeMap.get(formName);
		
		if (nameIDMap == null)
			nameIDMap = new TreeMap<String,Integer>();

		if (nameTypeMap == null)
			nameTypeMap = new TreeMap<String,String>();

		// Both maps are new and empty unless the form was cached earlier, so this check prevents a
		// second server fetch for the same form.
		if (nameIDMap.size() == 0) {
			FieldCriteria fieldCriteria = new FieldCriteria();
			fieldCriteria.setPropertiesToRetrieve(FieldCriteria.NAME
					| FieldCriteria.DEFAULT_CRITERIA );
			try {
				// This replaces the shared connection used by every later call, after logging out
				// the one it replaces.
				conn.logout();
				conn = new ARServerUser(user, pass, null, server, tcpPort);
				// 161 is the field type mask passed to the server
				fieldList = conn.getListFieldObjects(formName, 161,
						0, fieldCriteria);
			} catch (ARException e) {
				logger.info("Error getting list of fields for form '" + formName + "': " + e.getMessage());
				return;
			}

			for (Field field : fieldList) {
				String fieldName = field.getName();
				int fieldID = field.getFieldID();
				
				ObjectPropertyMap objProp = field.getObjectProperty();
				String properties = "";				
				if (objProp != null) {
					// 60055: MFS category name
					if (objProp.containsKey(60055)) {
						Value categoryNameValue = objProp.get(60055);
						if (categoryNameValue != null && categoryNameValue.getDataType() != DataType.NULL) {
							String categoryName = categoryNameValue.toString();
							properties = "MFS Category Name: " + categoryName;
						}
					}
					// 60056: MFS option
					if (objProp.containsKey(60056)) {
						// Assigned rather than appended, so a category name found just before is
						// dropped from the description.
						int fullTextOption = objProp.get(60056).getIntValue();
						if (fullTextOption > 0)
							properties = "MFS";
					}					
				}
				
				FieldLimit fieldLimit = field.getFieldLimit();
				// Fields without a field limit are never recorded, even when their object
				// properties mark them as indexed.
				if (fieldLimit != null) {
					int fieldDataType = fieldLimit.getDataType();
					int fullTextOption = 0;
					// 4: character, 5: diary, 11: attachment
					switch (fieldDataType) {
						case 4:
							CharacterFieldLimit cfl = (CharacterFieldLimit) fieldLimit;
							fullTextOption = cfl.getFullTextOption();
							break;
						case 5:
							DiaryFieldLimit dfl = (DiaryFieldLimit) fieldLimit;
							fullTextOption = dfl.getFullTextOption();
							break;
						case 11:
							AttachmentFieldLimit afl = (AttachmentFieldLimit) fieldLimit;
							fullTextOption = afl.getFullTextOption();
							break;
					}
					// Worked example: a character field with option 2 and no object properties
					// gives "MFS Only".
					if (fullTextOption > 0) {
						String fto = "";
						if (fullTextOption == 1)
							fto = "FTS and MFS";
						else
							fto = "MFS Only";
						if (!properties.equals(""))
							properties = fto + ", " + properties;
						else
							properties = fto;
					}
					if (!properties.equals("")) {
						nameIDMap.put(fieldName, fieldID);
						nameTypeMap.put(fieldName, properties);
					}
				}				
			}
			// Forms without indexed fields are not stored, so a later lookup for the same form
			// queries the server again.
			if (nameIDMap.size() > 0) {
				formTypeMap.put(formName, formType);
				formNameIDMap.put(formName, nameIDMap);
				formNameTypeMap.put(formName, nameTypeMap);
			}
			return;
		}
	}
	
	/**
	 * Fetches the field's form on a new connection and sets the overlay mode from the form's
	 * properties. It then removes object properties 60055 and 60056 and sets the full-text option
	 * to 0 for character, diary and attachment fields, changing the given Field in place. The
	 * field is written back only when something was actually removed.
	 */
	static void clearFieldFTSProperties (Field field) {
		boolean foundToRemove = false;
		boolean overlayFound = false;
		FormCriteria formCriteria = new FormCriteria();
		formCriteria.setPropertiesToRetrieve(FormCriteria.PROPERTY_LIST);
		Form form = null;
		try {
			conn.logout();
			conn = new ARServerUser(user, pass, null, server, tcpPort);
			form = conn.getForm(field.getForm(), formCriteria);
		} catch (ARException e) {
			logger.error("Error retrieving form from server: " + field.getForm() + ": " + e.getMessage());
			return;
		}
        
        // 90015: overlay property, 90016: overlay group
        ObjectPropertyMap formProperty = form.getProperties();
        // When property 90015 is present, group 90016 is used for both runtime and design; a value
        // below 4 counts as overlaid and anything else as custom. When 90015 is absent, the base
        // mode is used with group "-1".
        if (formProperty != null && formProperty.containsKey(90015)) {
            Value overlayProperty = formProperty.get(90015);
            Value overlayGroup = formProperty.get(90016);
            
    		conn.setOverlayGroup(overlayGroup.toString());
    		conn.setDesignOverlayGroup(overlayGroup.toString());
            
            if (overlayProperty.getIntValue() < 4) {
        		logger.info("Field is overlaid");
        		overlayFound = true;
        		conn.setBaseOverlayFlag(true);
        		conn.setOverlayFlag(false);
            } else {
        		logger.info("Field is custom");
            	conn.setBaseOverlayFlag(false);
            	conn.setOverlayFlag(true);
            }
        }
        else {
    		logger.info("Field is base");
        	conn.setBaseOverlayFlag(true);
        	conn.setOverlayFlag(false);
			conn.setOverlayGroup("-1");
			conn.setDesignOverlayGroup("-1");
        }
        
		// setObjectProperty receives the same map it was read from, so each removal also changes
		// this Field object directly.
		ObjectPropertyMap objProp = field.getObjectProperty();
		if (objProp != null) {
			if (objProp.containsKey(60055)) {
				objProp.remove(60055);
				field.setObjectProperty(objProp);
				foundToRemove = true;
			}
			if (objProp.containsKey(60056)) {
				objProp.remove(60056);
				field.setObjectProperty(objProp);
				foundToRemove = true;
			}
		}

		FieldLimit fieldLimit = field.getFieldLimit();
		int fieldDataType = fieldLimit.getDataType();
		// Only data types 4, 5 and 11 carry a full-text option; for any other type only the object
		// property removals can set foundToRemove.
		switch (fieldDataType) {
			case 4:
				CharacterFieldLimit cfl = (CharacterFieldLimit) fieldLimit;
				if (cfl.getFullTextOption() > 0) {
					cfl.setFullTextOption(0);
					field.setFieldLimit(cfl);
					foundToRemove = true;
				}
				break;
			case 5:
				DiaryFieldLimit dfl = (DiaryFieldLimit) fieldLimit;
				if (dfl.getFullTextOption() > 0) {
					dfl.setFullTextOption(0);
					field.setFieldLimit(dfl);
					foundToRemove = true;
				}
				break;
			case 11:
				AttachmentFieldLimit afl = (AttachmentFieldLimit) fieldLimit;
				if (afl.getFullTextOption() > 0) {
					afl.setFullTextOption(0);
					field.setFieldLimit(afl);
					foundToRemove = true;
				}
				break;
		}
		if (foundToRemove) {
			logger.info("Removing all index properties from " + field.getForm() + ": " + field.getName());
			try {
				conn.setField(field);
				// For an overlaid field, the same changed field is written a second time in base
				// mode with group "-1", after the write into the overlay group.
				if (overlayFound) {
					conn.setBaseOverlayFlag(true);
					conn.setOverlayFlag(false);
					conn.setOverlayGroup("-1");
					conn.setDesignOverlayGroup("-1");
					conn.setField(field);
				}
			} catch (Exception e) {
				logger.error("Error removing index from " + field.getForm() + "||" + field.getName() + ": " + e.getMessage());
			}
		}
		else {
			// Logged at error level even though nothing failed; it only means the field had no
			// index settings left to clear.
			logger.error("There are no FTS/MSF properties to remove from " + field.getForm() + ": " + field.getName());
		}
	}
	
	/**
	 * Looks up the form's schema ID with a SQL query and returns the last non-null first-column
	 * value, or null when no row matches or the query fails.
	 */
	private static String getSchemaID(String formName) {
		String schemaID = null;
		
		// quotes in the form name are doubled for the SQL literal
		String safeName = formName == null ? null : formName.replace("'", "''");
		String sql = "select distinct schemaid from arschema where name = '" + safeName + "'";
		try {
			SQLResult sqlResults = conn.getListSQL(sql, 0, false);
			List<List<Value>> sqlResultsList = sqlResults.getContents();
			for (List<Value> valueList : sqlResultsList) {
				Value value = valueList.get(0);
				if (value.getDataType() != DataType.NULL) {
					schemaID = value.toString();
				}
			}
		} catch (ARException e) {
			logger.error("Error getting schema id for '" + formName + ": " + e.getMessage());
		}
		
		return schemaID;
	}
}
