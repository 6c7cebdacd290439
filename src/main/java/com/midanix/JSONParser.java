/*
 * Flattens a JSON document into maps from path keys to string values: processValue walks objects
 * and arrays recursively, keying each value by elementPrefix plus its member name and tracking
 * depth in currentLevel. Values found while a record is open go to the record map, and all others
 * go to the global map. A record opens when the current path equals tableRecordIndicator or the
 * depth equals recordIndicatorLevel, and each closed record is appended to recordElementList. Keys
 * repeated within one map are gathered in arrayElementMap and merged back by parse, so the getters
 * are read after parse.
 */
package com.midanix;

import com.zaldetra.arsys.pluginsvr.plugins.ARVendorField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParser {
	/**
	 * Depth of the value being walked: 0 for the root, raised by one around each nested object or
	 * array member, so skipLevelList and recordIndicatorLevel count the root's children as level
	 * 1.
	 */
	private int currentLevel = 0;
	/**
	 * While true, startRecord opens nothing, so a nested match adds to the record already open
	 * rather than starting another.
	 */
	private boolean inRecord = false;
	private List<String> fieldNameList = new ArrayList<String>();
	private Map<String, String> globalElementMap = new TreeMap<String, String>();
	private List<Map<String, String>> recordElementList = new ArrayList<Map<String, String>>();
	private Map<String, String> recordElementMap = new TreeMap<String, String>();
	private Map<String, List<String>> arrayElementMap = new TreeMap<String, List<String>>();
	/**
	 * The repeated keys of each record in recordElementList, at the same index.
	 */
	private List<Map<String, List<String>>> recordArrayElementList = new ArrayList<Map<String, List<String>>>();
	/**
	 * With this start value, a top-level member id gets the key ROOT:id, and the root's own path
	 * is ROOT. That matches the default indicator below, so by default the root object opens a
	 * record.
	 */
	private String elementPrefix = "ROOT:";
	private String tableRecordIndicator = "ROOT";
	private List<Integer> skipLevelList = new ArrayList<Integer>();
	/**
	 * currentLevel never drops below 0, so the default -1 leaves only the path match to open
	 * records.
	 */
	private int recordIndicatorLevel = -1;

	public JSONParser(List<ARVendorField> fieldList, String tableRecordIndicator, int recordIndicatorLevel, List<Integer> skipLevelList) {
		if (fieldList != null) {
			for (ARVendorField field : fieldList) {
				fieldNameList.add(field.getName());
			}
		}
		if (tableRecordIndicator != null) {
			this.tableRecordIndicator = tableRecordIndicator;
		}
		this.recordIndicatorLevel = recordIndicatorLevel;
		if (skipLevelList != null) {
			this.skipLevelList = skipLevelList;			
		}
	}
	
	private void addKey(String element, String value) {
		if (inRecord) {
			processMapElements(recordElementMap, element, value);
		}
		else {
			processMapElements(globalElementMap, element, value);			
		}
	}

	/**
	 * @return the globalElementMap
	 */
	public Map<String, String> getGlobalElementMap() {
		return globalElementMap;
	}

	/**
	 * @return the recordElementList
	 */
	public List<Map<String, String>> getRecordElementList() {
		return recordElementList;
	}

	/**
	 * @return the recordElementMap
	 */
	public Map<String, String> getRecordElementMap() {
		return recordElementMap;
	}


	
	/**
	 * Fields are not reset here, so a second call adds to the maps left by the first.
	 */
	public void parse(String jsonText, String arrayDelimiter) {
		processValue(jsonText);
		// Repeated keys are merged back here: each record's into that record's map, then the rest
		// gathered in arrayElementMap. Index 0 replaces the global map and index 1 the record map,
		// each only when non-null.
		for (int i = 0; i < recordElementList.size(); i++) {
			Functions.processArrays(recordArrayElementList.get(i), null, recordElementList.get(i), fieldNameList, arrayDelimiter);
		}
		List<Map<String, String>> map = Functions.processArrays(arrayElementMap, globalElementMap, recordElementMap, fieldNameList, arrayDelimiter);
		if (map != null) {
			if (map.get(0) != null) globalElementMap = map.get(0);
			if (map.get(1) != null) recordElementMap = map.get(1);
		}
	}

	/**
	 * Example: ROOT:a with the values 1, 2 and 3 leaves 1 in the map and the list [1, 2, 3] in
	 * arrayElementMap, because the first repeat seeds the list with the stored value.
	 */
	private void processMapElements(Map<String, String> map, String element, String value) {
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
	}
	
	private void processValue(String string) {
		string = string.trim();
		if (string.startsWith("{")) {
			startRecord();
			JSONObject jsonObject = new JSONObject(string);
			Set<String> keySet = jsonObject.keySet();
			for (String key : keySet) {
				// Null members are skipped, so they add no key at all.
				if (!jsonObject.isNull(key)) {
					Object o = jsonObject.get(key);
					if (o instanceof JSONObject || o instanceof JSONArray) {
						currentLevel++;
						// A skipped level leaves the path unchanged, so with skipLevelList [1] the
						// document {"data":{"id":1}} stores id under ROOT:id.
						if (!skipLevelList.contains(currentLevel)) {
							elementPrefix = Functions.addElementPrefix(elementPrefix, key);
						}
						processValue(o.toString());
						// The same level is tested again so that each added prefix is removed,
						// restoring the path for the next member.
						if (!skipLevelList.contains(currentLevel)) {
							elementPrefix = Functions.removeElementSuffix(elementPrefix, key);
						}
						currentLevel--;
					}
					else {
						addKey(elementPrefix + key, String.valueOf(o));
					}
				}
				
			}
			stopRecord();
		}
		else if (string.startsWith("[")) {
			JSONArray jsonArray = new JSONArray(string);
			for (Object o : jsonArray) {
				if (o instanceof JSONObject) {
					startRecord();
					processValue(o.toString());
					stopRecord();
				}
				else {
					// Primitive array items have no name, so each is keyed by the array's own
					// path, and two or more items thus become a repeated key.
					String element = elementPrefix.substring(0, elementPrefix.length() - 1);
					// When the array itself is at the record path or level, each item becomes a
					// one-key record of its own.
					if (element.equals(tableRecordIndicator) || currentLevel == recordIndicatorLevel) {
						startRecord();
						addKey(element, o.toString());
						stopRecord();
					}
					else {
						addKey(element, o.toString());						
					}
				}
				
			}
		}
		else {
			// Only the initial text can reach here, because nested values are passed on only when
			// they are objects or arrays; nothing is added for it.
			System.out.println("JSON Document doesn't start with expected { or [, please correct: " + string);
		}
	}
	
	private void startRecord() {
		String curElementStack = elementPrefix.substring(0, elementPrefix.length() - 1);
		if (!inRecord && (curElementStack.equals(tableRecordIndicator) || currentLevel == recordIndicatorLevel)) {
			inRecord = true;
			recordElementMap = new TreeMap<String, String>();
		}

	}

	private void stopRecord() {
		String curElementStack = elementPrefix.substring(0, elementPrefix.length() - 1);
		// Closes only under the same condition that opened the record, then appends the finished
		// map to recordElementList, and its repeated keys to recordArrayElementList.
		if (inRecord && (curElementStack.equals(tableRecordIndicator) || currentLevel == recordIndicatorLevel)) {
			inRecord = false;
			recordArrayElementList.add(Functions.takeRecordArrays(arrayElementMap, recordElementMap));
			recordElementList.add(recordElementMap);
		}

	}

}
