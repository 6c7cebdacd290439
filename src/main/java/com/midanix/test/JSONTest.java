package com.midanix.test;

import com.midanix.Functions;
import com.midanix.JSONParser;
import com.midanix.RestfulARDBCPlugin;
import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.Value;
import com.zaldetra.arsys.pluginsvr.plugins.ARVendorField;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Manual test that parses json.txt, prints the global elements, builds an Entry per record and
 * caches the records that pass the local filter.
 */
public class JSONTest {
	
	// Main Test for the JSONParser
	// This test also shows the user how to create the parser and using it
	public static void main(String[] args) {
		
		// List of fields
		List<ARVendorField> vendorFieldList = new ArrayList<ARVendorField>();
		
		// Read Example JSON from File
		String fileName = "json.txt";
		InputStream is = null;
		String output = null;
		JSONParser parser = null;
		
		try{
			
			is = new FileInputStream(new File(fileName));
			byte[] bytes = Functions.processInputStream(null, is);
			output = new String(bytes);
			
			List<Integer> skipLevelList = new ArrayList<Integer>();
			// An empty skip-level list strips no levels.
			parser= new JSONParser(vendorFieldList, "ROOT", -1,skipLevelList);
			
			// Parse the JSON
			parser.parse(output, ",");
			
		}catch(IOException _e){
			
			System.out.println("IOException: " + _e.getMessage());
			return;
			
		}finally{
			
			if(is != null){
				
				try {
					
					is.close();
					
				} catch (IOException _e) {
					
					System.out.println("IOException: " + _e.getMessage());
					
				}
				
			}
			
		}
		
		// Get all parsed data of the JSONParser
		Map<String, String> globalElementMap = parser.getGlobalElementMap();
		List<Map<String, String>> recordElementList = parser.getRecordElementList();
		
		if(globalElementMap != null)
			System.out.println("GlobalMap Size: " + globalElementMap.size());
		
		if(recordElementList != null)
			System.out.println("RecordMap Size: " + recordElementList.size());
		
		if(globalElementMap != null){
			
			for(String element : globalElementMap.keySet()){
				
				String value = globalElementMap.get(element);
				System.out.println("GlobalMap: " + element + " - " + value);
				
			}
			
		}
		
		// Create sample Qualification
		QualifierInfo qual = Functions.getQualifierInfo(1238, 1234, 1);
		List<String> fieldLocalFilterList = new ArrayList<String>();
		
		if(recordElementList != null){
			
			// Create the entry out of the records of the JSON
			for(Map<String, String> recordElementMap : recordElementList){
				
				Entry entry = new Entry();
				
				for(String key : recordElementMap.keySet()){
					
					// Stays -1 when no field in vendorFieldList has this key as its name, and the
					// value is then stored under -1.
					int fieldId = -1;
					for(ARVendorField field : vendorFieldList){
						
						if(field.getName().equals(key)){
							
							fieldId = field.getFieldId();
							break;
							
						}
						
					}
					
					// The value starts as text and is replaced by an int only if Integer.parseInt
					// accepts it. "12.5", values outside the int range and null stay as they are.
					Value value = new Value(recordElementMap.get(key));
					
					try {
						
						// The field is an Int
						value = new Value(Integer.parseInt(recordElementMap.get(key)));
						
					} catch (Exception _e) {
						
						// Do nothing, the field is a Char
						// We don't differentiate between char types
						
					}
					
					entry.put(fieldId, value);
					
				}
				
				// A new plugin is created and initialised for each record that passes. An
				// initialise failure is printed and ends the test.
				if(Functions.processLocalFilter(qual, vendorFieldList,  fieldLocalFilterList, entry, null, true)){
					
					// Cache the record
					RestfulARDBCPlugin restfulARDBCPlugin = new RestfulARDBCPlugin();
					try {
						restfulARDBCPlugin.initialize(null);
					} catch (ARException _e) {
						_e.printStackTrace();
						return;
					}
					
					restfulARDBCPlugin.manageCacheEntry(null, "JSONTest", null, "JSONTest",entry.getEntryId(), "Cache", "JSONTest", entry, "Add", false);										
					
					System.out.println("Start Record");
					
					for(String element : recordElementMap.keySet()){
						
						String value = recordElementMap.get(element);
						System.out.println("RecordMap: " + element + " - " + value);
						
					}
					
					System.out.println("End Record");
					
				}else{
					
					System.out.println("Record eliminated by Local Filter");
					
				}
				
			}
						
		}
		
	}
	
}
