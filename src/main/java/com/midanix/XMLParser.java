package com.midanix;

import com.zaldetra.arsys.pluginsvr.plugins.ARVendorField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that flattens XML into path-keyed maps, with the same global/record split and
 * repeated-key handling as JSONParser.
 */
public class XMLParser extends DefaultHandler {

	private String elementName = "";
	private String elementValue = "";
	private String tableRecordIndicator = "";
	private String elementPrefix = "";
	private int currentLevel;
	private List<Map<String, String>> recordElementList = new ArrayList<Map<String, String>>();
	private List<Integer> skipLevelList = new ArrayList<Integer>();
	private List<String> fieldNameList = new ArrayList<String>();
	private Map<String, String> globalElementMap = new TreeMap<String, String>();
	private Map<String, String> recordElementMap;
	private Map<String, List<String>> arrayElementMap = new TreeMap<String, List<String>>();
	/**
	 * The repeated keys of each record in recordElementList, at the same index.
	 */
	private List<Map<String, List<String>>> recordArrayElementList = new ArrayList<Map<String, List<String>>>();
	private boolean inRecord = false;

	public XMLParser(String tableRecordIndicator, List<Integer> skipLevelList, List<ARVendorField> fieldList) {
		if (fieldList != null) {
			for (ARVendorField field : fieldList) {
				fieldNameList.add(field.getName());
			}
		}
		if (tableRecordIndicator != null) {
			this.tableRecordIndicator = tableRecordIndicator;
		}
		if (skipLevelList != null) {
			this.skipLevelList = skipLevelList;			
		}
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Incremented before the skip test and always decremented in endElement, so the depth
		// stays balanced for skipped elements too.
		currentLevel++;
		//XML doesn't have the notion of arrays, so we have to roll our own. Everything is treated as a possible array:
		//the first element with a name is stored as a simple string, and anything with the same name afterward turns it into an array.
		if (skipLevelList.contains(currentLevel)) return; 
		
		elementName = qName.trim();
		// Skipped elements do not extend the prefix, so their children are keyed under the parent
		// path.
		elementPrefix = Functions.addElementPrefix(elementPrefix, elementName);
		if (elementPrefix.substring(0, elementPrefix.length() - 1).equals(tableRecordIndicator)) {
			inRecord = true;
			recordElementMap = new TreeMap<String, String>();
		}

		for (int i = 0; i < attributes.getLength(); i++) {
			String attName = attributes.getLocalName(i).trim();
			String attValue = attributes.getValue(i).trim();
			if (inRecord) {
				// Attributes are keyed as prefix plus attribute name, which places them one level
				// below their element.
				recordElementMap = populateMap(recordElementMap, elementPrefix + attName, attValue);
			}
			else {
				globalElementMap = populateMap(globalElementMap, elementPrefix + attName, attValue);				
			}
		}
		// Text is reset at every start and end tag. For mixed content, only the text after an
		// element's last child is stored for it.
		elementValue = "";

	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (!skipLevelList.contains(currentLevel)) {
			elementName = qName.trim();
			String noAtt = elementPrefix.substring(0, elementPrefix.length() - 1);
			// Elements with no text, such as pure containers, create no key.
			if (!elementValue.isEmpty()) {
				if (inRecord) {
					recordElementMap = populateMap(recordElementMap, noAtt, elementValue);
				}
				else {
					globalElementMap = populateMap(globalElementMap, noAtt, elementValue);					
				}
			}
			elementValue = "";
			// The record closes when the element whose path equals the indicator ends, and takes its
			// repeated keys with it.
			if (elementPrefix.substring(0, elementPrefix.length() - 1).equals(tableRecordIndicator)) {
				inRecord = false;
				recordArrayElementList.add(Functions.takeRecordArrays(arrayElementMap, recordElementMap));
				recordElementList.add(recordElementMap);
			}
	
	
			elementPrefix = Functions.removeElementSuffix(elementPrefix, elementName);
		}
		currentLevel--;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String elementCharacters = new String(ch, start, length);
		
		//Character data may arrive in several chunks, including whitespace-only ones between tags,
		//so the trimmed chunks are accumulated into the element value.
		elementCharacters = elementCharacters.trim();
		if (globalElementMap.containsKey(elementName) && elementCharacters.isEmpty()) {
		}
		else {
			elementValue += elementCharacters;
		}
	}

	/**
	 * Mutates and returns the same map it was given.
	 */
	private Map<String, String> populateMap(Map<String, String> map, String element, String value) {
		value = value.trim();
		if (!map.containsKey(element)) {
			map.put(element, value);
		}
		else {
			List<String> currentValueList = arrayElementMap.get(element);
			if (currentValueList == null) {
				String curValue = map.get(element);
				currentValueList = new ArrayList<String>();
				currentValueList.add(curValue);
			}
			currentValueList.add(value);
			arrayElementMap.put(element, currentValueList);
		}
		return map;
	}
	
	/**
	 * Repeated keys are merged on each call, not during parsing, so call this only after the SAX
	 * parse has finished. Each record's repeated keys are merged into that record's map.
	 */
	public Map<String, String> getGlobalElementMap(String arrayDelimiter) {
		processRecordArrays(arrayDelimiter);
		List<Map<String, String>> mapList = Functions.processArrays(arrayElementMap, globalElementMap, recordElementMap, fieldNameList, arrayDelimiter);
		if (mapList != null && mapList.get(0) != null) globalElementMap = mapList.get(0);
		return globalElementMap;
	}

	public Map<String, String> getRecordElementMap(String arrayDelimiter) {
		processRecordArrays(arrayDelimiter);
		List<Map<String, String>> mapList = Functions.processArrays(arrayElementMap, globalElementMap, recordElementMap, fieldNameList, arrayDelimiter);
		if (mapList != null && mapList.get(1) != null) recordElementMap = mapList.get(1);
		return recordElementMap;
	}

	private void processRecordArrays(String arrayDelimiter) {
		for (int i = 0; i < recordElementList.size(); i++) {
			Functions.processArrays(recordArrayElementList.get(i), null, recordElementList.get(i), fieldNameList, arrayDelimiter);
		}
	}

	public List<Map<String, String>> getRecordElementList() {
		return recordElementList;
	}

}
