/*
 * Keeps one AR System server session in the serverUser field, and every method after a login call
 * works through that shared session. A login method must run first to replace the default
 * ARServerUser. getPackageObjects reads the staged objects of one type into rows of [type, two
 * field values, blob]. writePackageBlobs concatenates the blobs of such results into one file, and
 * importFields deserializes each blob as a Field and updates or creates it on the server. The
 * remaining methods read one package or environment record, import definition files, check that a
 * named object exists and queue an email entry, and most of them report failure through returned
 * strings rather than exceptions.
 */
package com.midanix;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.ActiveLinkCriteria;
import com.zaldetra.arsys.api.ContainerCriteria;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.EscalationCriteria;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.FieldCriteria;
import com.zaldetra.arsys.api.FilterCriteria;
import com.zaldetra.arsys.api.FormCriteria;
import com.zaldetra.arsys.api.ImageCriteria;
import com.zaldetra.arsys.api.MenuCriteria;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.SortInfo;
import com.zaldetra.arsys.api.Value;
import com.zaldetra.arsys.pluginsvr.plugins.ARPluginContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ArServerHelper {
	
	/**
	 * Null when the no-argument constructor is used. loginAndImpersonate checks it before logging,
	 * but loginPluginUser, getPackageObjects and some error paths of writePackageBlobs and
	 * importFields use it unchecked, so those paths need an instance built with a context.
	 */
	ARPluginContext pluginContext = null;

	/**
	 * Replaced by whichever login method runs; all later queries, imports and notifications use
	 * the session held here at call time.
	 */
	public ARServerUser serverUser = new ARServerUser();
	/**
	 * Connection settings recorded by the login methods and read back only while those same calls
	 * build the session and impersonate.
	 */
	private String server = "";
	private String user = "";
	private String password = "";
	private String authString = "";
	private int port = 0;
	
	ArServerHelper() {
	}
	
	ArServerHelper(ARPluginContext iPluginContext) {
		pluginContext = iPluginContext;	
	}
	
	/**
	 * Opens a session through the plugin context with an empty second argument, takes the user
	 * name from the context, then impersonates that same user. Returns "" on success. Both steps
	 * run even if login fails, and an impersonation failure replaces any login message, so only
	 * the last error text comes back.
	 */
	final String loginPluginUser(String tServer, int tPort) {
		String sReturn = "";
		this.server = tServer;
		this.user = pluginContext.getUser();
		this.port = tPort;
		
		this.serverUser = new ARServerUser(pluginContext, "", tServer);
		this.serverUser.setPort(tPort);
		
		// Need to set the timeouts for very long executing queries
		// In seconds - 4 hours in this case
		int NORMAL_TIMEOUT = 14400;
		int LONG_TIMEOUT = 14400;
		int XLONG_TIMEOUT = 14400;
		this.serverUser.setTimeoutNormal(NORMAL_TIMEOUT);
		this.serverUser.setTimeoutLong(LONG_TIMEOUT);
		this.serverUser.setTimeoutXLong(XLONG_TIMEOUT);
		
		// A login failure is logged at level 2 and kept as the return text, but execution still
		// goes on to the impersonation attempt.
		try {
			this.serverUser.login();
		} catch (ARException ae) {
			pluginContext.logMessage(2, ("Error logging into - Server: " + tServer));
			pluginContext.logMessage(2, ("Error logging into - User: " + this.user));
			pluginContext.logMessage(2, ("Error logging into - Port: " + tPort));
			sReturn = "Error logging into '" + tServer + "': " + ae.getMessage();
		}
		try {
			this.serverUser.impersonateUser(user);
		}  catch (ARException ae) {
			pluginContext.logMessage(2, ("Error impersonating user - Server: " + tServer));
			pluginContext.logMessage(2, ("Error impersonating user - User: " + user));
			sReturn = "Error impersonating user '" + user + "' on '" + tServer + "': " + ae.getMessage();
		}
			
		return sReturn;
	}

	/**
	 * Builds a session from explicit credentials and port, sets the design and runtime overlay
	 * groups to "1", logs in, then impersonates impersonatedUser. Returns "" on success, otherwise
	 * error text. As in loginPluginUser, an impersonation failure replaces a login failure's text.
	 * Logging is skipped when there is no plugin context, which lets DeployThread use the
	 * no-argument constructor.
	 */
	final String loginAndImpersonate(String tServer, String tUser, String tPassword, String tAuthString, int tPort, String impersonatedUser) {
		String sReturn = "";
		this.server = tServer;
		this.user = tUser;
		this.password = tPassword;
		this.authString = tAuthString;
		this.port = tPort;
				
		this.serverUser = new ARServerUser(this.user, this.password, this.authString, this.server, this.port);
		this.serverUser.setDesignOverlayGroup("1");
		this.serverUser.setOverlayGroup("1");
		
		try {
			this.serverUser.login();
		} catch (ARException ae) {
			if (pluginContext != null) {
				pluginContext.logMessage(2, ("Error logging into - Server: " + tServer));
				pluginContext.logMessage(2, ("Error logging into - User: " + tUser));
				pluginContext.logMessage(2, ("Error logging into - Port: " + tPort));
			}
			sReturn = "Error logging into '" + tServer + "': " + ae.getMessage();
		}
		
		// Need to set the timeouts for very long executing queries
		// In seconds - 4 hours in this case
		int NORMAL_TIMEOUT = 14400;
		int LONG_TIMEOUT = 14400;
		int XLONG_TIMEOUT = 14400;
		this.serverUser.setTimeoutNormal(NORMAL_TIMEOUT);
		this.serverUser.setTimeoutLong(LONG_TIMEOUT);
		this.serverUser.setTimeoutXLong(XLONG_TIMEOUT);
		
		try {
			this.serverUser.impersonateUser(impersonatedUser);
		}  catch (ARException ae) {
			if (pluginContext != null) {
				pluginContext.logMessage(2, ("Error impersonating user - Server: " + tServer));
				pluginContext.logMessage(2, ("Error impersonating user - User: " + tUser));
			}
			sReturn = "Error impersonating user '" + tUser + "' on '" + tServer + "': " + ae.getMessage();
		}
			
		return sReturn;
	}
	
	
	/**
	 * Requests a single server-info item and looks its Value up in the returned map by that same
	 * id. Any ARException yields a fixed message instead, which a caller can tell from a real
	 * value only by comparing texts.
	 */
	public final String getServerHostId() {
		int[] serverInfoIds = {41};
		
		String tReturn = "";
		try {
			tReturn = ( (Value) serverUser.getServerInfo(serverInfoIds).get(41) ).toString();
		} catch (ARException e) {
			tReturn = "Unable to Retrieve Server Host ID";
		}

		return tReturn;
	}
	

	/**
	 * On success the list holds the five field values in the order of retrieveFields. On any
	 * ARException, or when no entry matches, it holds a single Value with the error text, so a size
	 * of 1 marks failure.
	 */
	public final List getEnvironmentEntry(String environmentGuid) {
		List<Value> tList = new ArrayList<Value>();
		
		final String fieldEnvironmentGUID = "Environment GUID";
        
        String schema = "APL:Environment";
        
        // The field name goes in single quotes and the GUID in double quotes; for GUID abc this
        // gives 'Environment GUID' = "abc".
        String qual = "'" + fieldEnvironmentGUID + "' = \"" + environmentGuid + "\"";
		
		QualifierInfo qualInfo = null;
		try {
            qualInfo = serverUser.parseQualification(schema, qual);
        }
        catch (ARException e) {
            String message = "Error parsing qualification when trying to get the Environment Entry for GUID " + environmentGuid + ": " + e.getMessage();
            tList.add(new Value (message));           
            return tList;
        }
		
		Entry tEntry = null;
		SortInfo sortInfo = new SortInfo(1,1);
        List<SortInfo> sortInfoList=new ArrayList<SortInfo>();
        sortInfoList.add(sortInfo);
        // Only these five fields are fetched, and they are appended below in this same order, so
        // this order is the layout callers index into.
        final int[] retrieveFields = new int[] {
                700000101,
                700000102,
                700000103,
                700000104,
                700000105
            };
        
        try {
        	tEntry = serverUser.getOneEntryObject(
            	schema, 
                qualInfo,
                sortInfoList,
                retrieveFields,
                false, null);
        } catch (ARException e) {
        	String message = "Error getting the Environment Entry for GUID " + environmentGuid + ": " + e.getMessage();
            tList.add(new Value (message));           
            return tList;
        }
        // A missing entry is reported like an exception, as a one-element list, so callers need
        // only the size check.
        if (tEntry == null) {
            tList.add(new Value ("Error getting the Environment Entry for GUID " + environmentGuid + ": no entry matches"));
            return tList;
        }
        
        tList.add(tEntry.get(700000101));
        tList.add(tEntry.get(700000102));
        tList.add(tEntry.get(700000103));
        tList.add(tEntry.get(700000104));
        tList.add(tEntry.get(700000105));
		
		return tList;
	}
	
	
	/**
	 * Same lookup as getEnvironmentEntry, run against the package form. Success gives six values
	 * in retrieveFields order. A parse error, an ARException or no match gives one Value holding
	 * the error text, so a size of 1 marks failure.
	 */
	public final List getPackageEntry(String packageGuid) {
		List<Value> tList = new ArrayList<Value>();
		
		final String fieldPackageGUID = "Package GUID";
        
        String schema = "APL:Package";
        
        String qual = "'" + fieldPackageGUID + "' = \"" + packageGuid + "\"";
		
		QualifierInfo qualInfo = null;
		try {
            qualInfo = serverUser.parseQualification(schema, qual);
        }
        catch (ARException e) {
            String message = "Error parsing qualification when trying to get the Package Entry for GUID " + packageGuid + ": " + e.getMessage();
            tList.add(new Value (message));           
            return tList;
        }
		
		Entry tEntry = null;
		SortInfo sortInfo = new SortInfo(1,1);
        List<SortInfo> sortInfoList=new ArrayList<SortInfo>();
        sortInfoList.add(sortInfo);
        final int[] retrieveFields = new int[] {
        		700000203,
                700000204,
                700000205,
                700000206,
                700000207,
                700000208
            };
        
        try {
        	tEntry = serverUser.getOneEntryObject(
            	schema, 
                qualInfo,
                sortInfoList,
                retrieveFields,
                false, null);
        } catch (ARException e) {
        	String message = "Error getting the Package Entry for GUID " + packageGuid + ": " + e.getMessage();
            tList.add(new Value (message));           
            return tList;
        }
        if (tEntry == null) {
            tList.add(new Value ("Error getting the Package Entry for GUID " + packageGuid + ": no entry matches"));
            return tList;
        }
        
        tList.add(tEntry.get(700000203));
        tList.add(tEntry.get(700000204));
        tList.add(tEntry.get(700000205));
        tList.add(tEntry.get(700000206));
        tList.add(tEntry.get(700000207));
        tList.add(tEntry.get(700000208));
		
		return tList;
	}
	
	
	
	
	/**
	 * Returns one row per active staged object of the given type in the package, each row
	 * [Value(type), value of 700000706, value of 700000708, byte[] blob]. On failure it returns a
	 * row holding only an error Value whose text starts with "Error: ". The blob needs a separate
	 * getEntryBlob call per entry. A failure on any entry ends the loop, keeps the rows already
	 * added and appends the error row.
	 */
	public final List getPackageObjects (String packageGuid, String type) {
		pluginContext.logMessage(0, ("Processing getPackageObjects for " + type));
		
		List<List<Object>> listGroupsList = new ArrayList<List<Object>>();
		List<Object> listList = new ArrayList<Object>();
		
        final String fieldObjectType = "Object Type";

        final String fieldPackageGuid = "Package GUID";
        final String fieldMigStatus = "Status";

        String schema = "APL:Package:Staged";
        
        // Three conditions joined by AND: Status is Active, the package GUID matches, and Object
        // Type equals type. For example, type Form ends the text with 'Object Type' = "Form".
        String qual = "'" + fieldMigStatus + "' = \"Active\" AND '"
                        + fieldPackageGuid + "' = \"" + packageGuid + "\" AND '"
                        + fieldObjectType + "' = " + "\"" + type + "\"";
        
        
        QualifierInfo qualInfo = null;
		try {
            qualInfo = serverUser.parseQualification(schema, qual);
        }
        catch (ARException e) {
        	pluginContext.logMessage(0, ("Error with migConn Parse"));
            String message = "Error: Error parsing qualification when trying to get the Objects for packageGUID " + packageGuid + ": " + e.getMessage();
            // Parse failure is returned as a single row holding one message Value, prefixed
            // "Error: ", which writePackageBlobs and importFields look for.
            listList.add(new Value (message));           
            listGroupsList.add(listList);
            return listGroupsList;
        }
        
        // Change the value of the sort order field ************
        int sortOrderFieldID = 1;
        // Change the value of the sort order field ************
        
		SortInfo sortInfo = new SortInfo(sortOrderFieldID,1);
        List<SortInfo> sortInfoList=new ArrayList<SortInfo>();
        sortInfoList.add(sortInfo);
		
        // 700000802 is requested here, but its content is read through getEntryBlob below, not
        // from the entry itself.
        int[] retrieveFields = new int[] {
            700000706,
            700000708,
            700000802
        };
        
        try {
        	List<Entry> tList=serverUser.getListEntryObjects(
	            		schema, 
	                    qualInfo,
	                    0, 0,
	                    sortInfoList, 
	                    retrieveFields,
	                    false, null);
        	
        	for (Entry tEntry : tList) {
            	// A fresh row for each entry. The type is repeated in every row because
            	// writePackageBlobs and importFields cast index 0 to Value and read the other
            	// indexes by position.
            	listList = new ArrayList<Object>();
            	listList.add(new Value (type));
            	listList.add(tEntry.get(700000706));
            	listList.add(tEntry.get(700000708));
            	
					byte[] tBlob = serverUser.getEntryBlob(schema, tEntry.getEntryId(), 700000802);
					
					listList.add(tBlob);	
            	
            	
            	listGroupsList.add(listList);
        	}         	
    		
        } catch (ARException e) {
        	String message = "Error: Error getting Object Entry for packageGUID " + packageGuid + ": " + e.getMessage();
        	// a row of its own, not appended to the entry's half-built row
        	listList = new ArrayList<Object>();
        	listList.add(new Value (message));           
            listGroupsList.add(listList);
            return listGroupsList;
        }
        
        
        return listGroupsList;
	}
	
	
	/**
	 * Expects a list of groups, each a list of rows shaped like getPackageObjects output, and
	 * writes the byte[] at index 3 of each row to fileName after deleting any existing file. An
	 * error row ends its group and its text is collected. Errors opening or writing the file are
	 * appended and end the writing. "Skip" comes back when every group is empty, including an
	 * empty nestedList (0 == 0), and an empty file is still left. "" means every blob was written.
	 */
	public final String writePackageBlobs(String fileName, List nestedList){
		String sReturn = "";
		int skipCount = 0;
		File file = new File(fileName);
		
		//make sure no file exists
		file.delete();
		try (FileOutputStream fos = new FileOutputStream(fileName)) {
			for (Iterator itr = nestedList.iterator() ; itr.hasNext();) {
				List tempList = (List)itr.next();
				// An empty group needs no other handling because the inner loop does nothing for
				// it; it is only counted for the "Skip" result.
				if (tempList.size() == 0) { skipCount++; };
				for (Iterator itr2 = tempList.iterator() ; itr2.hasNext();) {
					List tList = (List)itr2.next();
					Value lValue = (Value)tList.get(0); 
					if (lValue.toString().startsWith("Error: ")) { 
						sReturn = sReturn + lValue.toString() + "\n";
						break;
					}
					// Blobs are written back to back with no separator or length prefix.
					fos.write( (byte[])tList.get(3) );
				}
			}
			if (skipCount == nestedList.size()) { sReturn = "Skip"; }
		} catch (FileNotFoundException e) {
			sReturn = sReturn + "Error: FileNotFoundException - " + e.getMessage() + "\n";   
			pluginContext.logMessage(2, e.getMessage());			
			e.printStackTrace();
		} catch (IOException e) {
			sReturn = sReturn + "Error: IOException - " + e.getMessage() + "\n";   
			pluginContext.logMessage(2, e.getMessage());			
			e.printStackTrace();
		}
		
		return sReturn;
		
	}
	
	
	
	
	/**
	 * Walks the same group and row structure as writePackageBlobs, deserializes each row's blob
	 * into a Field and sends it with setField. It falls back to createField only when the server
	 * message says the field does not exist on the form. With verbose false every append is
	 * skipped, so the result is "". Per-field ARExceptions are recorded and the loop continues. An
	 * IOException or ClassNotFoundException from reading a blob is caught outside both loops, so
	 * it ends the whole import.
	 */
	public final String importFields(List nestedList, boolean verbose) {
		String sReturn = "";
	    
	    try {
	        for(Iterator itr = nestedList.iterator() ; itr.hasNext();) {
	            List tempList = (List)itr.next();
	            for (Iterator itr2 = tempList.iterator() ; itr2.hasNext();) {
	               List tList = (List)itr2.next();
	                // An error row of getPackageObjects ends that group, as in writePackageBlobs.
	                if (((Value)tList.get(0)).toString().startsWith("Error: ")) {
	                	if (verbose) {
	                		sReturn = sReturn + tList.get(0) + "\n";
	                	}
	                	break;
	                }
	                // Indexes 1 and 2 hold the two fields read by getPackageObjects and are used
	                // here only to label result lines.
	                Value environmentNameValue = (Value)tList.get(1);
	                Value fieldNameValue = (Value)tList.get(2);
	                byte[] tByteArray = (byte[])tList.get(3);
	                
	                // openFieldStream limits which classes may load. A rejected class raises
	                // InvalidClassException, an IOException, so it is handled by the IOException
	                // branch below.
	                ObjectInputStream in = openFieldStream(tByteArray);
	                Field fieldObject = (Field)in.readObject(); 
	                
	                // FieldCriteria used for updates
                	FieldCriteria fieldCriteria = new FieldCriteria();        	
                	fieldCriteria.setPropertiesToRetrieve(FieldCriteria.DEFAULT_CRITERIA);
                	fieldObject.setChangeFlags(fieldCriteria);
                	
                	try {
                        serverUser.setField(fieldObject);
                        if (verbose) {
                        	sReturn = sReturn + "\tField: '" + environmentNameValue + "\\" + fieldNameValue + "' Updated\n";
                    	}
                    } catch (ARException e) {
                    	// This substring is the only trigger for creating the field; any other
                    	// ARException from setField is reported as an update error.
                    	if (e.getMessage().contains("Field does not exist on current form")) {
                            try {
                                serverUser.createField(fieldObject, true);
                                if (verbose) {
                                	sReturn = sReturn + "\tField: '" + environmentNameValue + "\\" + fieldNameValue + "' Created\n";
                            	}
                            } catch (ARException e2) {
                            	if (verbose) {
                            		sReturn = sReturn + "\tError Creating: '" +  environmentNameValue + "\\" + fieldNameValue + "': " + e2.getMessage() + "\r\n";
                            	}
                            }
                        } else {
                        	if (verbose) {
                        		sReturn = sReturn + "\tError Updating: '" +  environmentNameValue + "\\" + fieldNameValue + "': " + e.getMessage() + "\r\n";
                        	}
                        }
                    }
	                
	            }
	        }
	    } catch (FileNotFoundException e) {
	    	if (verbose) {
	    		sReturn = sReturn + "Error: FileNotFoundException - " + e.getMessage() + "\r\n";
	    		pluginContext.logMessage(2, e.getMessage());
	    	}
	    } catch (IOException e) {
	    	if (verbose) {
	    		sReturn = sReturn + "Error: IOException - " + e.getMessage() + "\n";
	    		pluginContext.logMessage(2, e.getMessage());
	    	}
	    } catch (ClassNotFoundException e) {
	    	if (verbose) {
	    		sReturn = sReturn + "Error: ClassNotFoundException - " + e.getMessage() + "\r\n";
	    		pluginContext.logMessage(2, e.getMessage());
	    	}
	    }
	    
	    return sReturn;
	}
	
	/**
	 * Opens the byte array with class resolution limited to names starting with "java." or
	 * "com.zaldetra.arsys.". Arrays are checked by their element type. For example,
	 * "[Ljava.lang.String;" is checked as java.lang.String.
	 */
	private static ObjectInputStream openFieldStream(byte[] data) throws IOException {
		return new ObjectInputStream(new ByteArrayInputStream(data)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				int i = 0;
				// Counts leading '[' to find the array depth; "[[I" gives i = 2.
				while (i < name.length() && name.charAt(i) == '[') { i++; }
				// A name exactly one character longer than its brackets is a primitive array, such
				// as "[[I" (length 3, i = 2). It has no package to check and is resolved directly.
				if (i > 0 && name.length() == i + 1) {
					return super.resolveClass(desc);
				}
				// For object arrays the brackets, the 'L' and the ';' are dropped. A plain class
				// name is checked as it stands.
				String base = (i > 0 && name.charAt(i) == 'L' && name.endsWith(";"))
						? name.substring(i + 1, name.length() - 1) : name;
				if (!base.startsWith("java.") && !base.startsWith("com.zaldetra.arsys.")) {
					throw new InvalidClassException(name, "Unexpected class in field data");
				}
				return super.resolveClass(desc);
			}
		};
	}
	
	

	
	/**
	 * Passes the file and flags straight to importDefFromFile. Returns "" on success, or the bare
	 * exception message on ARException or IOException, which DeployThread appends to its log as
	 * is.
	 */
	public final String importDefinitionFile(String inFile, int flags) {
		String sReturn = "";
		try {
			serverUser.importDefFromFile(inFile, flags);
		} catch (ARException e) {
			sReturn = sReturn + e.getMessage();
		} catch (IOException e) {
			sReturn = sReturn + e.getMessage();
		}
		return sReturn;
	}
	
	
	
	/**
	 * Creates one entry on the email form with four values: a fixed "Yes" plus recipient, subject
	 * and message. Failure is not returned. It is printed to standard output along with the full
	 * message, so the log text still appears somewhere.
	 */
	public final void sendNotification(String recipient, String subject, String message) {
		String emailForm = "AR System Email Messages";
		
		Entry mEntry = new Entry();
		Value mValue1 = new Value("Yes");
		Value mValue2 = new Value(recipient);
		Value mValue3 = new Value(subject);
		Value mValue4 = new Value(message);
		mEntry.put(18099, mValue1);
		mEntry.put(18085, mValue2);
		mEntry.put(18090, mValue3);
		mEntry.put(18091, mValue4);
		try {
			serverUser.createEntry(emailForm, mEntry);
		} catch (ARException arex) {
			System.out.println("Error sending notification: " + arex.getMessage());
			System.out.println("Log Output:\r\n" + message + "\r\n");
		}
	}
	
	
	
	/**
	 * Returns "" when the object is found, otherwise error text. That text is the lookup's
	 * ARException message, or, for type Field, a not-found message when no field on form name
	 * matches fieldName ignoring case. type is compared ignoring case. An unrecognised type
	 * performs no lookup and returns "". Nulls are turned into "" first so the comparisons below
	 * cannot throw.
	 */
	public final String verifyObjectExists(String type, String name, String fieldName) {
		String sReturn ="";
		
		if (type == null) { type = ""; }
		if (name == null) { name = ""; }
		if (fieldName == null) { fieldName = ""; }
		
		try {
			if (type.equalsIgnoreCase("Active Link")) {
				ActiveLinkCriteria ac = new ActiveLinkCriteria();
				ac.setPropertiesToRetrieve(ActiveLinkCriteria.NAME);
				serverUser.getActiveLink(name, ac);
			} else if (type.equalsIgnoreCase("Escalation")) {
				EscalationCriteria ec = new EscalationCriteria();
				ec.setPropertiesToRetrieve(EscalationCriteria.NAME);
				serverUser.getEscalation(name);
			} else if (type.equalsIgnoreCase("Field")) {
				FieldCriteria fc = new FieldCriteria();
				fc.setPropertiesToRetrieve(FieldCriteria.NAME);
				// Only field names are requested because the scan below compares nothing else.
				List fieldList = serverUser.getListFieldObjects(name, 511, 0L, fc);
				boolean foundField = false;
				for (Object f : fieldList) {
					Field thisField = (Field)f;
					if (thisField.getName().equalsIgnoreCase(fieldName)) { foundField = true;  break; }
				}
				if (foundField == false) {
					sReturn = "ERROR: '" + fieldName + "' not found on '" + name + "'"; 
				}
			} else if (type.equalsIgnoreCase("Filter")) {
				FilterCriteria fc = new FilterCriteria();
				fc.setPropertiesToRetrieve(FilterCriteria.NAME);
				serverUser.getFilter(name, fc);
			} else if (type.equalsIgnoreCase("Form")) {
				FormCriteria fc = new FormCriteria();
				fc.setPropertiesToRetrieve(FormCriteria.NAME);
				serverUser.getForm(name, fc);
			} else if (type.equalsIgnoreCase("Image")) {
				ImageCriteria ic = new ImageCriteria();
				ic.setPropertiesToRetrieve(ImageCriteria.NAME);
				serverUser.getImage(name, ic);
			} else if (type.equalsIgnoreCase("Menu")) {
				MenuCriteria mc = new MenuCriteria();
				mc.setPropertiesToRetrieve(MenuCriteria.NAME);
				serverUser.getMenu(name, mc);
			} else if (type.equalsIgnoreCase("Active Link Guide") || 
					type.equalsIgnoreCase("Application") || 
					type.equalsIgnoreCase("Filter Guide") || 
					type.equalsIgnoreCase("Web Service") ||
					type.equalsIgnoreCase("Container") ||
					type.equalsIgnoreCase("Packing List") ) {
				// All six container kinds are checked the same way, by name alone. They match the
				// names readDefinitionSummary gives container definitions.
				ContainerCriteria cc = new ContainerCriteria();
				cc.setPropertiesToRetrieve(ContainerCriteria.NAME);
				serverUser.getContainer(name, cc);
			}
		} catch (ARException arex) {
			sReturn = arex.getMessage();
		}
		
		return sReturn;
	}
	
}
