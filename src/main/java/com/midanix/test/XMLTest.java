package com.midanix.test;

import com.midanix.XMLParser;
import com.zaldetra.arsys.pluginsvr.plugins.ARVendorField;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Manual test that parses xml.txt with XMLParser and prints the global elements and every record.
 */
public class XMLTest {
	
	// Main Test for the XMLParser
	// This test also shows the user how to create the parser and using it
	public static void main(String[] args) throws Exception {
		
		// List of fields
		List<ARVendorField> vendorFieldList = new ArrayList<ARVendorField>();
		
		// Create Handler Instance
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// Both features are set before newSAXParser, because the factory applies its settings only
		// to parsers created afterwards.
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		
		// Only set the prefix of the XML records
		// Perform no stripping 
		List<Integer> skipLevels = new ArrayList<Integer>();
		// Elements under this prefix become records; the other elements go to the global map.
		XMLParser handler = new XMLParser("CustCircuitResponse:CircuitList", skipLevels, vendorFieldList);
		
		// Read 'Example' XML from File
		File initialFile = new File("xml.txt");
		try (InputStream is = new FileInputStream(initialFile)) {
		
			SAXParser parser = factory.newSAXParser();
		
			// Parse the XML
			parser.parse(is, handler);
		}
		
		// Get all parsed data of the XMLParser
		Map<String, String> globalElementMap = handler.getGlobalElementMap(",");
		
		if(globalElementMap != null){
			
			for(String element : globalElementMap.keySet()){
				
				String value = globalElementMap.get(element);
				System.out.println("GlobalMap: " + element + " - " + value);
				
			}
			
		}

		// Records are read only after parse has returned, once the handler has seen the whole
		// document.
		List<Map<String, String>> recordElementList = handler.getRecordElementList();
		
		if(recordElementList != null){
			
			for(Map<String, String> recordElementMap : recordElementList){
						
				System.out.println("Start Record");
				
				for(String element : recordElementMap.keySet()){
					
					String value = recordElementMap.get(element);
					System.out.println("RecordMap: " + element + " - " + value);
					
				}
				
				System.out.println("End Record");
				
			}
						
		}
		
	}
	
}
