/*
 * Runs a whole deployment on its own thread. run() logs in through an ArServerHelper with the
 * given credentials, impersonating the same user, and folds the boolean options and importMode
 * into one import flag word. It then imports in a fixed order and emails a timing log to
 * notifyRecipient. The order is fields silently, the application file, fields again with verbose
 * output, then the workflow file. An empty file name skips that file and an empty fieldObjects
 * list skips both field passes. readDefinitionSummary adds one log line per definition found in a
 * file before that file is imported.
 */
package com.midanix;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public final class DeployThread extends Thread {

    private String server; 
    private String user; 
    private String password;
    private String authString; 
    private int port; 
    /**
     * An empty string, not null, means no file, because run() calls equalsIgnoreCase on both file
     * names; fieldObjects must likewise be non-null for size().
     */
    private String applicationFile; 
    private List fieldObjects;
    private String workflowFile;
    private String notifyRecipient;
    private boolean overwrite = false;
    private boolean preserveDefinitions = false;
    private boolean ignoreFieldErrors = false;
    private boolean forceCreate = false;
    private boolean skipValidation = false;
    /**
     * Only the values 0, 1 and 2 add bits in run(); any other value adds none.
     */
    private int importMode = 0;
	
    /**
     * port comes before authString here, unlike loginAndImpersonate; run() passes them in that
     * method's order.
     */
    public DeployThread(String server, String user, String password, int port, String authString, String applicationFile, List fieldObjects, String workflowFile, String notifyRecipient, boolean overwrite, boolean preserveDefinitions, boolean ignoreFieldErrors, boolean forceCreate, boolean skipValidation, int importMode) {
    	this.server = server; 
        this.user = user; 
        this.password = password;
        this.port = port;
        this.authString = authString; 
        this.applicationFile = applicationFile; 
        this.fieldObjects = fieldObjects;
        this.workflowFile = workflowFile;
        this.notifyRecipient = notifyRecipient;
        this.overwrite = overwrite;
        this.preserveDefinitions = preserveDefinitions;
        this.ignoreFieldErrors = ignoreFieldErrors;
        this.forceCreate = forceCreate;
        this.skipValidation = skipValidation;
        this.importMode = importMode;
    }
	
    @Override
    public final void run() {
    	// Whole seconds since the epoch, truncated to int; only differences between two readings
    	// are logged.
    	int startTime = (int)(System.currentTimeMillis() / 1000);

    	
    	String log = "";
        
        ArServerHelper ah = new ArServerHelper();
        ah.loginAndImpersonate(this.server, this.user, this.password, this.authString, this.port, user);
        
        //define the import option bits passed to importDefinitionFile
        int flags = 1;
        
        if (!this.overwrite) {
    		flags = flags | 0x40;
    	}
        
        if (!this.preserveDefinitions) {
        	flags = flags | 0x1000;
        }
    	
    	if (this.ignoreFieldErrors) {
    		flags = flags | 0x800000;
    	}

    	if (this.forceCreate) {
    		flags = flags | 0x1000000;
    	}
    	
    	if (this.skipValidation) {
    		flags = flags | 0x100000;
    	}
	
    	// With every boolean false and importMode 0 the word is 1 | 0x40 | 0x1000 | 0x10 = 0x1051.
    	// Mode 1 adds both 0x10 and 0x20, and mode 2 adds only 0x20.
    	if (this.importMode == 0) {
    		flags = flags | 0x10;
    	} else if (this.importMode == 1) {
    		flags = flags | 0x10;
    		flags = flags | 0x20;
    	} else if (this.importMode == 2) {
    		flags = flags | 0x20;
    	}
    	
    	
    	if (this.fieldObjects.size() > 0) {
	    	// This first field pass is not verbose, so its result is "" and is discarded. The
	    	// verbose pass after the application import runs the same fields again for the log.
	    	ah.importFields(this.fieldObjects, false);
    	}
        	
    	if (!this.applicationFile.equalsIgnoreCase("")) {
	    	
	        log = log + "Starting Application/Form Import: \r\n";
	        // The summary is read before the import, so the log lists the file's contents ahead of
	        // any import errors.
	        log = log + readDefinitionSummary(applicationFile);
	        
	        int start = (int)(System.currentTimeMillis() / 1000);
	        log = log + ah.importDefinitionFile(applicationFile, flags);
	        int finish = (int)(System.currentTimeMillis() / 1000);
	        log = log + "Application/Form Import took " + (finish-start) + " second(s)\r\n";
	        
    	}
    	
    	if (this.fieldObjects.size() > 0) {
	        
    		log = log + "Starting Field Import: \r\n";
	        
    		int start = (int)(System.currentTimeMillis() / 1000);
	        log = log + ah.importFields(this.fieldObjects, true);
	        int finish = (int)(System.currentTimeMillis() / 1000);
	        log = log + "Field Import took " + (finish-start) + " second(s)\r\n";
	        
    	}
        
    	if (!this.workflowFile.equalsIgnoreCase("")) {
    		
	        log = log + "Starting Workflow Import: \r\n";
	        log = log + readDefinitionSummary(workflowFile);
	        
	        int start = (int)(System.currentTimeMillis() / 1000);
	        log = log + ah.importDefinitionFile(workflowFile, flags);
	        int finish = (int)(System.currentTimeMillis() / 1000);
	        log = log + "Workflow Import took " + (finish-start) + " second(s)\r\n";
	        
        }
    	
    	int finish = (int)(System.currentTimeMillis() / 1000);
        log = log + "Overall Deploy took " + (finish - startTime) + " second(s)";
    	
        String subject = "Deploy to '" + this.server + "' is done";
        
        
        
        // Sent whatever happened above; failures show up only as text inside log.
        ah.sendNotification(this.notifyRecipient, subject, log);
        

    }
	
    
    
    /**
     * Builds one log line for each line starting with "begin". The rest of that line, with each
     * word capitalised, is the type, and the text after the first colon of the next line is the
     * name. For example, "begin active link" then "name : Demo" gives "\t Active Link: Demo"; the
     * space after the tab comes from the word loop. Schema becomes Form. For container, the number
     * on the following line, 1 to 5, picks the container kind.
     */
    private static String readDefinitionSummary(String file) {
    	String str = "";
    	
    	try {
    		BufferedReader b = new BufferedReader(new FileReader(file));
    		
    		// try (b) closes the reader however the loop ends; an IOException keeps the lines
    		// summarised so far and appends its message.
    		try (b) {
    			String readLine = "";
    			while ((readLine = b.readLine()) != null) {
    				if (readLine.startsWith("begin")) {
    			
						// Replaces the first word and its space with a tab, which trim then
						// removes, leaving only the type words.
						readLine = readLine.replaceFirst(".*? ", "\t").trim();
						String objectName = b.readLine();
						objectName = objectName.replaceFirst(".*?:", "").trim();
						
						
						String[] typeWords = readLine.split("\\s");
						String formattedString = "";
						for (int i = 0; i < typeWords.length; i++) {
							char prependChar = Character.toUpperCase(typeWords[i].charAt(0));
							formattedString = formattedString + " " + prependChar + typeWords[i].substring(1, typeWords[i].length());
						}
					
	    			  	// Compared after trim because every word was added with a leading space.
	    			  	if (formattedString.trim().equals("Schema")) {
	    			        formattedString = "Form";
	    			     }
						
	    			  	// check for container type
	    			  	if (formattedString.trim().equalsIgnoreCase("container")) {
	    			  		// For a container, the line after the name is read here, so it is
	    			  		// consumed and never tested for "begin".
	    			  		String containerType = b.readLine();
		    			  	containerType = containerType.replaceFirst(".*?:", "").trim();
		    			  	if (containerType.equalsIgnoreCase("1") ) {
		    			  		formattedString = "Active Link Guide";
		    			  	} else if (containerType.equalsIgnoreCase("2") ) {
		    			  		formattedString = "Application";
		    			  	} else if (containerType.equalsIgnoreCase("3") ) {
		    			  		formattedString = "Packing List";
		    			  	} else if (containerType.equalsIgnoreCase("4") ) {
		    			  		formattedString = "Filter Guide";
		    			  	} else if (containerType.equalsIgnoreCase("5") ) {
		    			  		formattedString = "Web Service";
		    			  	}
	    			  	}
	    			  	
						str = str + "\t" + formattedString + ": " + objectName + "\r\n";
    				}
    			}
    			
    		} catch (IOException e) {
    			str = str + "IOException on " + file + "\r\n" + e.getMessage() + "\r\n";
    		}
    		
    	} catch (FileNotFoundException e) {
    		str = str + "FileNotFoundException on " + file + "\r\n" + e.getMessage() + "\r\n";
    		
    	}
    	
    	return str;
    }
	
	
}
