/*
 * Static helpers for a plugin that sits between AR server entries and text-based web requests.
 * Entries become sorted field-name-to-value maps (processEntry), and those maps fill request
 * templates (replaceTemplateValues). Qualifiers are either reduced to name/value pairs (parseQual)
 * or evaluated against returned entries (processLocalFilter); both resolve operands through
 * processOperand. Response headers, element paths and repeated values are flattened into string
 * maps. Entries round-trip through serializeEntryObject and deserializeEntryObject.
 * replaceTemplateValues shares the static RestfulARDBCPlugin.attByteList: it clears the list and
 * refills it, and its placeholders refer to positions in that list.
 */
package com.midanix;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.AttachmentValue;
import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.Form;
import com.zaldetra.arsys.api.OperandType;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.RelationalOperationInfo;
import com.zaldetra.arsys.api.Timestamp;
import com.zaldetra.arsys.api.Value;
import com.zaldetra.arsys.pluginsvr.plugins.ARPluginContext;
import com.zaldetra.arsys.pluginsvr.plugins.ARVendorField;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;

/**
 * Every member is static and the class keeps no fields; the only shared state it touches is
 * RestfulARDBCPlugin.attByteList.
 */
public class Functions {
  
  /**
   * Builds a colon-terminated element path and is undone by removeElementSuffix. For example, ""
   * plus "a" gives "a:", and then "a:" plus "b" gives "a:b:". When both arguments are blank, the
   * lone ":" is dropped so the result is "".
   */
  static String addElementPrefix(String current, String change) {
    String newValue = current + change + ":";
    if (newValue.startsWith(":")) {
      // Special case where change was blank and value was blank before
      newValue = newValue.substring(1);
    }
    return newValue;
  }
  
  /**
   * The string is converted with the platform default charset before encoding, so non-ASCII input
   * depends on the JVM's setting.
   */
  public static String base64EncodeString(String s) {
    byte[] byteArray = Base64.encodeBase64(s.getBytes());
    return new String(byteArray);
  }
  
  /**
   * Reverses serializeEntryObject: the text is Base64-decoded and then read as one Java-serialized
   * object and cast to Entry. Bad Base64, a rejected class, a class-cast failure or any other
   * exception is logged at level 2 and gives null, so callers must check for null.
   */
  public static Entry deserializeEntryObject(ARPluginContext context, String serializedEntry) {
    try {
      byte [] b = java.util.Base64.getDecoder().decode(serializedEntry);
      ByteArrayInputStream bi = new ByteArrayInputStream(b);
      ObjectInputStream si = new ObjectInputStream(bi) {
        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
          // resolveClass is consulted for each class descriptor in the stream, including those of
          // nested field values, so a single class outside isEntryContentClass aborts the whole
          // read.
          if (!isEntryContentClass(desc.getName())) {
            throw new InvalidClassException(desc.getName(), "Class not permitted in serialized Entry");
          }
          return super.resolveClass(desc);
        }
      };
      return (Entry) si.readObject();
    } catch (Exception e) {
      logMessage(context, 2, "Error converting String to Entry Object CacheEntry: " + e.getMessage());
      return null;
    }
  }
  
  /**
   * Primitive arrays of any depth such as "[I" or "[[B" pass straight away. Object arrays are
   * judged by their element class: "[Ljava.lang.String;" is reduced to "java.lang.String" before
   * the package checks.
   */
  private static boolean isEntryContentClass(String className) {
    if (className.matches("^\\[+[ZBCSIJFD]$")) {
      return true;
    }
    String name = className.replaceFirst("^\\[+L", "").replaceFirst(";$", "");
    if (name.startsWith("java.lang.")) {
      // Only direct members of java.lang pass: "java.lang.String" has no further dot and is
      // accepted, while "java.lang.reflect.Proxy" is rejected.
      return name.indexOf('.', "java.lang.".length()) < 0;
    }
    // Every other class must sit under com.zaldetra.arsys.api, java.util or java.math. A class from
    // anywhere else placed in Entry content would serialize but would no longer deserialize.
    return name.startsWith("com.zaldetra.arsys.api.") || name.startsWith("java.util.") || name.startsWith("java.math.");
  }
  
  static String encodeURL(String urlS) throws URISyntaxException, MalformedURLException {
    URL url = new URL(urlS);
    String urlProtocol = url.getProtocol();
    String urlUserInfo = url.getUserInfo();
    String urlHost = url.getHost();
    int urlPort = url.getPort();
    String urlPath = url.getPath();
    String urlQuery = url.getQuery();
    String urlRef = url.getRef();
    // A non-empty fragment is folded into the query (or becomes it, when there is none), so its
    // '#' is encoded as part of the query instead of starting a fragment.
    if (urlRef != null && !urlRef.equals("")) {
      urlQuery = (urlQuery == null ? "" : urlQuery) + "#" + urlRef;
      urlRef = null;
    }
    // A port of -1 from URL means none and is accepted as undefined by this constructor.
    // toASCIIString also percent-encodes non-ASCII characters, so the result is plain ASCII.
    URI uri = new URI(urlProtocol, urlUserInfo, urlHost, urlPort, urlPath, urlQuery, urlRef);
    return uri.toASCIIString();
  }
  
  /**
   * Parses a comma-separated list of integers. For example, "1, 2,x,3" gives [1, 2, 3]. Duplicates
   * and order are kept, and an empty string gives an empty list.
   */
  static List<Integer> enumSkipElementLevels(String s) {
    List<Integer> skipLevelList = new ArrayList<Integer>();
    String[] tokens = s.split(",");
    for (String token : tokens) {
      try {
        skipLevelList.add(Integer.valueOf(token.trim()));
      } catch (NumberFormatException e) {
        //Ignore non-integer values
      }
    }
    return skipLevelList;
  }
  /**
   * Appends number to the digits of transID, zero-padded so that the result is 15 characters long.
   * For example, transID 12345 (5 digits) and number 7 give padding to 10, so the result is
   * "123450000000007".
   */
  static String generateEntryID(int number, long transID) {
    String entryID = String.valueOf(transID);
    int eidLength = entryID.length();
    int padNeeded = 15 - eidLength;
    String newNumber = String.valueOf(number);
    if (padNeeded > 0) {
      // leftPad leaves a number that is already as wide as padNeeded unchanged, so the ID can then
      // exceed 15 characters. When transID has 15 or more digits, number is appended unpadded.
      newNumber = StringUtils.leftPad(String.valueOf(number), padNeeded, "0");
    }
    entryID = entryID + newNumber;
    return entryID;
  }
  /**
   * Flattens response headers into single string values. Ordinary headers keep their key and join
   * repeated values with commas. Each Set-Cookie line is split into a "Cookie-<name>" value plus
   * one entry per attribute. A null headerMap gives an empty map.
   */
  static Map<String, String> generateHeaderElements(Map<String, List<String>> headerMap, ARPluginContext context, boolean debug) {
    if (debug) logMessage(context, 0, "Processing returned headers");
    Map<String, String> returnMap = new HashMap<String, String>();
    if (headerMap != null) {
      for (String headerKey : headerMap.keySet() ) {
        List<String> headerValueList = headerMap.get(headerKey);
        if ("Set-Cookie".equalsIgnoreCase(headerKey)) {
          // Each set_cookie line processed independently
          for (String headerValue : headerValueList) {
            String[] fields = headerValue.split(";");
            // For example, "id=abc; Path=/; HttpOnly" gives Cookie-id=abc, Cookie-id-Path=/ and
            // Cookie-id-HttpOnly=true. A later line with the same cookie name overwrites the
            // earlier values.
            String cookieValue = fields[0].trim();
            // A cookie without '=' is ignored, as the cookie rules (RFC 6265) say.
            if (!cookieValue.contains("=")) {
              continue;
            }
            // Only the first '=' splits name from value, so a value such as "a=b=c" keeps "b=c".
            String cookieName = cookieValue.substring(0, cookieValue.indexOf("="));
            cookieValue = cookieValue.substring(cookieValue.indexOf("=") + 1);
            String element = "Cookie-" + cookieName;
            returnMap.put(element, cookieValue);
            for (int j = 1; j < fields.length; j++) {
              String v = fields[j].trim();
              if (v.contains("=")) {
                returnMap.put(element + "-" + v.substring(0, v.indexOf("=")), v.substring(v.indexOf("=") + 1));
              } else {
                returnMap.put(element + "-" + v, "true");
              }
            }
          }
        } else {
          StringBuilder sb = new StringBuilder();
          if (headerValueList != null) {
            for (String headerValue : headerValueList) {
              if (sb.toString().isEmpty()) {
                sb.append(headerValue);
              } else {
                sb.append(",");
                sb.append(headerValue);
              }
            }
          }
          String headerValues = sb.toString();
          // A null or empty key, such as the key some HTTP clients use for the status line, is
          // dropped, as is a header whose joined value is empty.
          if (headerKey != null && !headerKey.isEmpty() && headerValues != null && !headerValues.isEmpty()) {
            returnMap.put(headerKey, headerValues);
          }
        }
      }
      return returnMap;
    }
    return returnMap;
  }
  
  /**
   * Joins APLConstants.statusActiveQual with a relation-1 comparison of APLConstants.fidGuid to
   * guid under operation 1. processLocalFilter treats operation 1 as requiring both sides;
   * getActiveTableQual builds the same shape for the table name.
   */
  public static QualifierInfo getActiveGUIDQual(String guid) {
    QualifierInfo guidQual = getQualifierInfo(APLConstants.fidGuid, guid, 1);
    return new QualifierInfo (1, APLConstants.statusActiveQual, guidQual);
  }
  
  
  public static QualifierInfo getActiveTableQual(String tableName) {
    QualifierInfo tableQual = getQualifierInfo(APLConstants.fidTableName, tableName, 1);
    return new QualifierInfo (1, APLConstants.statusActiveQual, tableQual);
  }

  /**
   * Returns the text after a case-insensitive "charset=" among the semicolon-separated parameters.
   * For example, "text/html; charset=UTF-8" gives "UTF-8". With several charset parameters the
   * last wins; quotes are not stripped, and null input or no match gives null.
   */
  static String getCharacterSet(String s) {
    String charset = null;
    if (s != null) {
      String[] values = s.split(";");
      if (values != null) {
        for (String value : values) {
          value = value.trim();
          if (value.toLowerCase().startsWith("charset=")) {
            charset = value.substring("charset=".length());
          }
        }
        return charset;
      }
    }
    return charset;
  }

  /**
   * Debug is on when alwaysLogDetails is set or when any vendor field named exactly "Debug" has a
   * non-empty value in the entry.
   */
  static boolean getDebug(List<ARVendorField>fields, Entry entry, boolean alwaysLogDetails) {
    if (alwaysLogDetails) return true;
    Iterator<ARVendorField> iter = fields.iterator();
    while(iter.hasNext()) {
      ARVendorField field = iter.next();
      if (field.getName().equals("Debug")) {
        int fieldID = field.getFieldId();
        Value fieldValue = entry.get(fieldID);
        if (fieldValue != null && fieldValue.toString() != null && !fieldValue.toString().isEmpty()) {
          return true;
        }
      }
    }
    return false;
  }
  
  static boolean getDebug(Map<String, Object>fieldNameValueMap, boolean alwaysLogDetails) {
    if (alwaysLogDetails) return true;
    String s;
    if (fieldNameValueMap != null) {
      // The value is cast to String, so a "Debug" value of any other type throws
      // ClassCastException instead of returning.
      s = (String)fieldNameValueMap.get("Debug");
      if (s != null && !s.equals("")) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the ID of the last field named "ErrorOutput", or 0 when there is none.
   */
  static int getErrorFieldID(List<ARVendorField>fields) {
    int fieldID = 0;
    Iterator<ARVendorField> iter = fields.iterator();
    while(iter.hasNext()) {
      ARVendorField field = iter.next();
      if (field.getName().equals("ErrorOutput")) {
        fieldID = field.getFieldId();
      }
    }
    return fieldID;
  }
  
  /**
   * Reads only the first entry, so restResultsList must hold at least one entry. Gives "" when
   * that entry has no value for the error field.
   */
  static String getErrorString(List<ARVendorField>fields, List<Entry> restResultsList) {
    int errorField = getErrorFieldID(fields);
    Entry entry = restResultsList.get(0);
    String message = "";
    for (Map.Entry<Integer, Value> entryMap : entry.entrySet() ) {
      if (entryMap.getKey() == errorField) {
        message = entryMap.getValue().toString();
      }
    }
    return message;
  }
  
  /**
   * Looks up forms through getListFormObjects using fieldArray. Gives null when the lookup fails
   * or finds nothing, and the only form's name when exactly one is found. With several forms the
   * result is defaultName either way: when one matches it, and otherwise after a level-2 log
   * message.
   */
  public static String getFormName(ARPluginContext context, ARServerUser conn, int[] fieldArray, String defaultName) {
    String formName = null;
    List<Form>formList = null;
    try {
      formList = conn.getListFormObjects(0, 1025, null, fieldArray, null);
    } catch (ARException e) {
      logMessage(context, 2, "Unable to retrieve form name: " + formList);
    }
    if (formList != null && formList.size() > 0) {
      if (formList.size() != 1) {
        // Keep looping until a form matching the default name is found
        Iterator<Form> iter = formList.iterator();
        while (iter.hasNext()) {
          Form form = iter.next();
          formName = form.getName();
          if (formName.equals(defaultName)) {
            break;
          }
        }
        if (!formName.equals(defaultName)) {
          logMessage(context, 2, "Multiple possible forms found for '" + defaultName + "', unable to determine proper form, please manually specify");
          return defaultName;
        }
      } else {
        formName = formList.get(0).getName();
      }
    }
    return formName;
  }
  
  /**
   * Builds a single comparison with the field as left operand and the constant as right operand.
   * relationship is the code that processLocalFilter reads with getOperation, where 1 is handled
   * as equality.
   */
  public static QualifierInfo getQualifierInfo(int fieldID, int value, int relationship) {
    ArithmeticOrRelationalOperand leftOperand = new ArithmeticOrRelationalOperand(fieldID);
    ArithmeticOrRelationalOperand rightOperand = new ArithmeticOrRelationalOperand(new Value (value));
    RelationalOperationInfo relOpInfo = new RelationalOperationInfo(relationship, leftOperand, rightOperand);
    return new QualifierInfo(relOpInfo);
  }

  public static QualifierInfo getQualifierInfo(int fieldID, String value, int relationship) {
    ArithmeticOrRelationalOperand leftOperand = new ArithmeticOrRelationalOperand(fieldID);
    ArithmeticOrRelationalOperand rightOperand = new ArithmeticOrRelationalOperand(new Value (value));
    RelationalOperationInfo relOpInfo = new RelationalOperationInfo(relationship, leftOperand, rightOperand);
    return new QualifierInfo(relOpInfo);
  }

  /**
   * Counts decimal digits of a positive int. For example, 345 passes temp values 1, 10 and 100,
   * giving 3. Zero and negative values give 0.
   */
  static int lengthOfInt(int i) {
    int length = 0;
    // temp is a long so that multiplying past 10^9 cannot overflow when i is near
    // Integer.MAX_VALUE; the loop then ends at 10^10.
    for (long temp = 1; temp <= i; temp *= 10)
        length++;
    return length;
  }
  
  /**
   * Without a plugin context, the message falls back to standard output, prefixed by its level.
   */
  public static void logMessage(ARPluginContext context, int logLevel, String message) {
    if (context != null) {
      context.logMessage(context.getPluginInfo(), logLevel,  message);
    } else {
      
      System.out.println("Context is null, unable to log in proper log file:");
      System.out.println(logLevel + ": " + message);
    }
  }
  
  /**
   * Collects name/value pairs that a qualifier compares, into a TreeMap keyed by field name. Null
   * or operation 0 gives an empty map. Conditions under any operation, including 3, are collected
   * alike, so the map does not reflect how conditions combine.
   */
  public static Map<String, Object> parseQual(QualifierInfo qual, List<ARVendorField> fields, ARPluginContext context) {
    Map<String, Object> fieldList = new TreeMap<String, Object>();
    if (qual == null || qual.getOperation() == 0) {
      return fieldList;
    } else {
      QualifierInfo leftQual = null;
      QualifierInfo rightQual = null;
      // Operations other than 4 recurse into both operands; a missing operand returns an empty map
      // through the null check. The right side is merged last, so it wins when both sides name the
      // same field.
      if (qual.getOperation() != 4) {
        leftQual = qual.getLeftOperand();
        rightQual = qual.getRightOperand();
        fieldList.putAll(parseQual(leftQual, fields, context));
        fieldList.putAll(parseQual(rightQual, fields, context));
      }
      switch (qual.getOperation())
      {
        case 1:
        case 2:
        case 3:
        case 5:
        case 0:
          break;
        case 4:
          RelationalOperationInfo operations = qual.getRelationalOperationInfo();
          ArithmeticOrRelationalOperand leftOperand = operations.getLeftOperand();
          Object leftOperandValue = leftOperand.getValue();
          ArithmeticOrRelationalOperand rightOperand = operations.getRightOperand();
          Object rightOperandValue = rightOperand.getValue();
          OperandType leftOperandType = leftOperand.getType();
          OperandType rightOperandType = rightOperand.getType();
          String left = processOperand(leftOperandType, leftOperandValue, fields, context);
          String right = processOperand(rightOperandType, rightOperandValue, fields, context);
          String fieldName = "";
          String fieldValue = "";
          
          // A comparison of two unequal constants adds "booleanResult" = "false"; equal constants
          // add nothing.
          if (leftOperandType == OperandType.VALUE && rightOperandType == OperandType.VALUE) {
            if (!left.equals(right)) {
              fieldList.put("booleanResult", "false");
            }
          }
          // When both operands are fields, the right field's name is kept.
          if (leftOperandType == OperandType.FIELDID) {
            fieldName = left;
          } else if (leftOperandType == OperandType.VALUE) {
            
            fieldValue = left;
          }
          
          if (rightOperandType == OperandType.FIELDID) {
            fieldName = right;
          } else if (rightOperandType == OperandType.VALUE) {
            fieldValue = right;
          }
          
          // A field absent from fields resolves to "" and an empty or null constant also gives "",
          // so either case adds nothing.
          if (!fieldName.equals("") && !fieldValue.equals("")) {
            fieldList.put(fieldName, fieldValue);
          }
          break;
        default:
          logMessage(context, 2, "Unhandled parseQual Conditional Operation: ");
      }
      return fieldList;
    }
  }
  
  
  /**
   * Joins each repeated element's values with arrayDelimiter and writes the result into
   * globalElementMap and/or recordElementMap, which are changed in place. Also fills field names
   * that address a single value. Returns a list of exactly two maps, global first and record
   * second, with null in place of an absent or empty map.
   */
  static List<Map<String, String>> processArrays(Map<String, List<String>> arrayElementMap, Map<String,String> globalElementMap, Map<String, String> recordElementMap, List<String> fieldNameList, String arrayDelimiter) {
    Iterator<String> iterList = arrayElementMap.keySet().iterator();
    while (iterList.hasNext()) {
      String value;
      String elementName = iterList.next();
      if (elementName != null && !elementName.isEmpty()) {
        value = "";
        List<String> valueList = arrayElementMap.get(elementName);
        for (String curValue : valueList) {
          // For example, values ["a","b"] with delimiter "|" build "a|b|", and the trailing
          // delimiter is then cut to "a|b".
          value = value + curValue + arrayDelimiter;
        }
        if (value != null && value.endsWith(arrayDelimiter)) {
          value = value.substring(0, value.length() - arrayDelimiter.length());
        }
        
        if (globalElementMap == null) {
          globalElementMap = new HashMap<String, String>();
        }
        if (recordElementMap == null) {
          recordElementMap = new HashMap<String, String>();
        }
        // The joined value replaces only keys that a map already holds, so a map never gains an
        // element it did not hold.
        if (globalElementMap.containsKey(elementName)) {
          globalElementMap.put(elementName, value);
        }
        if (recordElementMap.containsKey(elementName)) {
          recordElementMap.put(elementName, value);
        }
        if (!fieldNameList.isEmpty()) {
          for (String fieldName : fieldNameList) {
            // The character right after the element name is skipped unread, so "elem:1" yields the
            // index "1". The field must be strictly longer than the element name.
            if (fieldName.startsWith(elementName) && !fieldName.equals(elementName)) {
              String targetElement = fieldName;
              // Field names that extend the element name address single values. "elem:1" takes the
              // second value of elem (indexes are zero-based); a non-numeric index, or one past the
              // last value, is ignored.
              String valueSearchLeft = fieldName.substring(elementName.length() + 1);
              // "left:right" is a lookup across sibling arrays. With elementName "a:b" = [k1,k2]
              // and "a:c" = [v1,v2], the field "a:b:k2:c" finds k2 at index 1 and takes "v2" from
              // "a:c". An unknown key, a missing sibling or a too-short sibling list sets nothing.
              if (valueSearchLeft.contains(":")) {
                String valueSearchRight = valueSearchLeft.substring(valueSearchLeft.indexOf(":") + 1);
                valueSearchLeft = valueSearchLeft.substring(0, valueSearchLeft.indexOf(":"));
                int valueIndex = valueList.indexOf(valueSearchLeft);
                // The sibling's name keeps elementName up to and including its last ':' and adds
                // the right part, so "a:b" with "c" gives "a:c".
                String searchElement = elementName.substring(0, elementName.lastIndexOf(":") + 1) + valueSearchRight;
                if (valueIndex >= 0 && arrayElementMap.containsKey(searchElement)) {
                  List<String> valueList2 = arrayElementMap.get(searchElement);
                  if (valueList2.size() > valueIndex) {
                    String targetValue = valueList2.get(valueIndex);
                    if (globalElementMap.containsKey(elementName)) {
                      globalElementMap.put(targetElement, targetValue);
                    }
                    if (recordElementMap.containsKey(elementName)) {
                      recordElementMap.put(targetElement, targetValue);
                    }
                  }
                }
              } else {
                try {
                  int index = Integer.parseInt(valueSearchLeft);
                  String targetValue = valueList.get(index);
                  if (globalElementMap.containsKey(elementName)) {
                    globalElementMap.put(targetElement, targetValue);
                  }
                  if (recordElementMap.containsKey(elementName)) {
                    recordElementMap.put(targetElement, targetValue);
                  }
                } catch (NumberFormatException | IndexOutOfBoundsException e) { }
              }
            }
          }
        }
      }
    }
    // Maps created above for null inputs only gain keys they already hold, so they stay empty and
    // come back as null.
    List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
    if (globalElementMap != null && globalElementMap.size() > 0) {
      mapList.add(globalElementMap);
    } else {
      mapList.add(null);
    }
    if (recordElementMap != null && recordElementMap.size() > 0) {
      mapList.add(recordElementMap);
    } else {
      mapList.add(null);
    }
    return mapList;
  }

  /**
   * Takes the value lists of the record's repeated keys out of arrayElementMap and returns them, so
   * that the next record starts lists of its own.
   */
  static Map<String, List<String>> takeRecordArrays(Map<String, List<String>> arrayElementMap, Map<String, String> recordElementMap) {
    // Keys of recordElementMap that have no list in arrayElementMap are skipped. The returned map
    // is sorted by key.
    Map<String, List<String>> recordArrayElementMap = new TreeMap<String, List<String>>();
    for (String element : recordElementMap.keySet()) {
      if (arrayElementMap.containsKey(element)) {
        recordArrayElementMap.put(element, arrayElementMap.remove(element));
      }
    }
    return recordArrayElementMap;
  }

  /**
   * Converts an entry into a TreeMap from vendor field name to value. Strings serve most types,
   * and attachments get extra "<name>:name" and "<name>:size" keys. Null entry gives an empty map.
   * replaceTemplateValues consumes this map, where byte[] values become attachment placeholders.
   */
  static Map<String, Object> processEntry(Entry entry, List<ARVendorField> fields, Map<String,APLField> aplFieldMap) {
    Map<String, Object> fieldList = new TreeMap<String, Object>();
    if (entry == null) {
      return fieldList;
    } else {
      Iterator<Map.Entry<Integer, Value>> it = entry.entrySet().iterator();
      while (it.hasNext()) {
        String fieldName = "";
        Object fieldValueS = null;
        Map.Entry<Integer, Value> entryMap = it.next();
        int fieldID = entryMap.getKey();
        Value fieldValue = entryMap.getValue();
        Iterator<ARVendorField> iter = fields.iterator();
        while (iter.hasNext()) {
          ARVendorField vendorField = iter.next();
          int vendorFieldID = vendorField.getFieldId();
          // The first vendor field with the same ID names the value. IDs with no vendor field keep
          // "" and their value is dropped when the map is filled.
          if (vendorFieldID == fieldID) {
            fieldName = vendorField.getName();
            break;
          }
        }
        if (fieldValue == null || fieldValue.getDataType().toInt() == 0) {
          // Null values are skipped
        } else  if (fieldValue.getDataType() == DataType.ATTACHMENT) {
          // Attachment content is Base64-encoded unless the field's APLField asks to bypass
          // encoding, in which case the raw bytes are stored. Null content stores no value, but
          // the name and size are still recorded.
          AttachmentValue attField = (AttachmentValue)fieldValue.getValue();
            byte[] attBytes = attField.getContent();
            if (attBytes != null) {
              boolean bypassEncoding = false;
              if (aplFieldMap != null) {
                if (aplFieldMap.containsKey(fieldName)) {
                  bypassEncoding = aplFieldMap.get(fieldName).bypassEncoding();
                }
              }
              if (bypassEncoding) {
                fieldValueS = attBytes;
              } else {
                fieldValueS = java.util.Base64.getEncoder().encodeToString(attBytes);
              }
            }
          // Only the last path segment is kept, for either separator. For example,
          // "C:\\dir\\f.txt" gives "f.txt" and "x/y.txt" gives "y.txt".
          String fileName = attField.getName();
          if (fileName.contains("/")) {
            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
          }
          if (fileName.contains("\\")) {
            fileName = fileName.substring(fileName.lastIndexOf("\\") + 1);
          }
          fieldList.put(fieldName + ":name", fileName);
          
          fieldList.put(fieldName + ":size", String.valueOf(attField.getOriginalSize()));
        } else if (fieldValue.getDataType() == DataType.TIME) {
          Timestamp dateTime = (Timestamp)fieldValue.getValue();
          // SimpleDateFormat uses the JVM's default time zone, so the text depends on where the
          // plugin runs, and it carries no zone suffix.
          DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
          //Convert Timestamp in UTC to local time
          if (dateTime != null) {
            fieldValueS = df.format(dateTime.toDate());
          }
        } else {
          fieldValueS = fieldValue.toString();
        }
        if (fieldName != null && fieldValueS != null) {
          if (!fieldName.isEmpty()) {
            fieldList.put(fieldName, fieldValueS);
          }
        }
      }
      return fieldList;
    }
  }
  
  /**
   * Reads the stream to its end in 4096-byte chunks and returns all bytes. The stream is not
   * closed here, so closing stays with the caller. An IOException is logged and gives null,
   * discarding bytes already read.
   */
  public static byte[] processInputStream(ARPluginContext context, InputStream is) {
    byte[] bytes = null;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    int nRead;
    byte[] data = new byte[4096];
    try {
      while ((nRead = is.read(data, 0, data.length)) != -1) {
        buffer.write(data, 0, nRead);
      }
      buffer.flush();
      bytes = buffer.toByteArray();
    } catch (IOException e) {
      logMessage(context, 2, "Error closing InputStream during getAttachment: " + e.getMessage());
    }
    
    return bytes;
  }
  
  /**
   * Evaluates the qualifier locally against entry, but only for fields named in
   * fieldLocalFilterList and compared with a constant; other conditions count as untested (true
   * from the caller, so they exclude no entry; under a NOT the opposite, so the NOT excludes none
   * either). With no qualifier, or an empty filter list, every entry is accepted.
   */
  public static boolean processLocalFilter(QualifierInfo qual, List<ARVendorField> fields, List<String> fieldLocalFilterList, Entry entry, ARPluginContext context, boolean untested) {
    // A relational condition is judged only by the branch below. Combined conditions are judged
    // from the results of their operands, which are computed first by recursion.
    boolean valid = false;
    if (qual == null || qual.getOperation() == 0) {
      return true;
    } else if (fieldLocalFilterList.size() == 0) {
      return true;
    } else {
      QualifierInfo leftQual = null;
      QualifierInfo rightQual = null;
      boolean left = false;
      boolean right = false;
      if (qual.getOperation() != 4) {
        leftQual = qual.getLeftOperand();
        rightQual = qual.getRightOperand();
        // Under operation 3 only the left operand is used. A missing right operand returns true
        // through the null check and so does not affect the result.
        left = processLocalFilter(leftQual, fields, fieldLocalFilterList, entry, context, qual.getOperation() == 3 ? !untested : untested);
        right = processLocalFilter(rightQual, fields, fieldLocalFilterList, entry, context, untested);
      }
      switch (qual.getOperation())
      {
        case 1:
          if (left && right) {
            valid = true;
          }
          break;
        case 2:
          if (left || right) {
            valid = true;
          }
          break;
        case 3:
          if (!left) {
            valid = true;
          }
          break;
        // Operation 5 leaves valid false, so it excludes the entry.
        case 5:
        case 0:
          break;
        case 4:
          RelationalOperationInfo operations = qual.getRelationalOperationInfo();
          ArithmeticOrRelationalOperand leftOperand = operations.getLeftOperand();
          Object leftOperandValue = leftOperand.getValue();
          OperandType leftOperandType = leftOperand.getType();
          ArithmeticOrRelationalOperand rightOperand = operations.getRightOperand();
          Object rightOperandValue = rightOperand.getValue();
          OperandType rightOperandType = rightOperand.getType();
          String leftOp = processOperand(leftOperandType, leftOperandValue, fields, context);
          String rightOp = processOperand(rightOperandType, rightOperandValue, fields, context);
          String fieldName = "";
          int fieldID = 0;
          Value fieldValue = null;
          // The operand values are read by type: a field operand's value is parsed as the field ID
          // and a constant is cast to Value. A field on each side leaves the right one's ID in
          // place.
          if (leftOperandType == OperandType.FIELDID) {
            fieldName = leftOp;
            fieldID = Integer.parseInt(leftOperandValue.toString());
          } else if (leftOperandType == OperandType.VALUE) { 
            fieldValue = (Value)leftOperandValue;
          }
          
          if (rightOperandType == OperandType.FIELDID) {
            fieldName = rightOp;
            fieldID = Integer.parseInt(rightOperandValue.toString());
          } else if (rightOperandType == OperandType.VALUE) {
            fieldValue = (Value)rightOperandValue;
          }
          // An entry without the field is compared as a fresh empty Value instead of failing on
          // null.
          Value entryFieldValue = entry.get(fieldID);
          if (entryFieldValue == null) {
            entryFieldValue = new Value();
          }
          
          // When both sides are fields, the right one is used, and with no constant the condition is
          // untested.
          if (fieldName.isEmpty() || fieldID <= 0 || !fieldLocalFilterList.contains(fieldName) || fieldValue == null) {
            valid = untested;
          } else {
            // A type mismatch between the entry value and the constant is logged and leaves valid
            // false, so the entry is excluded.
            if (entryFieldValue.getDataType() != fieldValue.getDataType()) {
              logMessage(context, 2, "Returned Data Type does not match field definition: " + entryFieldValue.getDataType() + ":" + fieldValue.getDataType());
            } else {
              int relOp = operations.getOperation();
              String curFieldValue; 
              logMessage(context, 0, "Filtering on field: " + fieldName + " RelOp: " + relOp + " Value: " + fieldValue + " EntryValue: " + entryFieldValue);
              switch (relOp) {
                // Equal
                case 1:
                  // Type 4 is compared as text and types 2 and 7 through getIntValue. Other types
                  // are logged and leave valid false.
                  switch(fieldValue.getDataType().toInt()) {
                    case 4:
                      if (entryFieldValue.toString().equals(fieldValue.toString())) {
                        valid = true;
                      }
                      break;
                    case 2:
                    case 7:
                      if (entryFieldValue.getIntValue() == fieldValue.getIntValue()) {
                        valid = true;
                      }
                      break;
                    case 0:
                      if (entryFieldValue.getDataType().toInt() == 0) {
                        valid = true;
                      }
                      break;
                    default:
                      logMessage(context, 2, "Unhandled Data Type: " + fieldValue.getDataType().toInt() + " - " + fieldValue.toString());
                  }
                  break;
                // Greater Than
                case 2:
                  switch(fieldValue.getDataType().toInt()) {
                    case 4:
                      // Ordering for type 4 is lexicographic String.compareTo, so "10" sorts
                      // before "9" and "10" > "9" is false.
                      if (entryFieldValue.toString().compareTo(fieldValue.toString()) > 0) {
                        valid = true;
                      }
                      break;
                    case 2:
                    case 7:
                      if (entryFieldValue.getIntValue() > fieldValue.getIntValue()) {
                        valid = true;
                      }
                      break;
                    case 0:
                      break;
                    default:
                      logMessage(context, 2, "Unhandled Data Type: " + fieldValue.getDataType().toInt() + " - " + fieldValue.toString());
                  }
                  break;
                // Greater Than or Equal
                case 3:
                  switch(fieldValue.getDataType().toInt()) {
                    case 4:
                      if (entryFieldValue.toString().compareTo(fieldValue.toString()) >= 0) {
                        valid = true;
                      }
                      break;
                    case 2:
                    case 7:
                      if (entryFieldValue.getIntValue() >= fieldValue.getIntValue()) {
                        valid = true;
                      }
                      break;
                    case 0:
                      break;
                    default:
                      logMessage(context, 2, "Unhandled Data Type: " + fieldValue.getDataType().toInt() + " - " + fieldValue.toString());
                  }
                  break;
                // Less Than
                case 4:
                  switch(fieldValue.getDataType().toInt()) {
                    case 4:
                      if (entryFieldValue.toString().compareTo(fieldValue.toString()) < 0) {
                        valid = true;
                      }
                      break;
                    case 2:
                    case 7:
                      if (entryFieldValue.getIntValue() < fieldValue.getIntValue()) {
                        valid = true;
                      }
                      break;
                    case 0:
                      break;
                    default:
                      logMessage(context, 2, "Unhandled Data Type: " + fieldValue.getDataType().toInt() + " - " + fieldValue.toString());
                  }
                  break;
                // Less Than Or Equal
                case 5:
                  switch(fieldValue.getDataType().toInt()) {
                    case 4:
                      if (entryFieldValue.toString().compareTo(fieldValue.toString()) <= 0) {
                        valid = true;
                      }
                      break;
                    case 2:
                    case 7:
                      if (entryFieldValue.getIntValue() <= fieldValue.getIntValue()) {
                        valid = true;
                      }
                      break;
                    case 0:
                      break;
                    default:
                      logMessage(context, 2, "Unhandled Data Type: " + fieldValue.getDataType().toInt() + " - " + fieldValue.toString());
                  }
                  break;
                // Not Equal
                case 6:
                  switch(fieldValue.getDataType().toInt()) {
                    case 4:
                      if (!fieldValue.toString().equals(entryFieldValue.toString())) {
                        valid = true;
                      }
                      break;
                    case 2:
                    case 7:
                      if (entryFieldValue.getIntValue() != fieldValue.getIntValue()) {
                        valid = true;
                      }
                      break;
                    case 0:
                      if (entryFieldValue.getDataType().toInt() != 0) {
                        valid = true;
                      }
                      break;
                    default:
                      logMessage(context, 2, "Unhandled Data Type: " + fieldValue.getDataType().toInt() + " - " + fieldValue.toString());
                  }
                  break;
                // Like
                case 7:
                  switch(fieldValue.getDataType().toInt()) {
                    case 4:
                      curFieldValue = fieldValue.toString();
                      // The value is quoted first, so regex characters match literally; then % and _
                      // become .* and . outside the quotes. "ab%" becomes "\Qab\E.*\Q\E", and the
                      // pattern must match the whole entry value.
                      curFieldValue = Pattern.quote(curFieldValue);
                      curFieldValue = curFieldValue.replace("%", "\\E.*\\Q");
                      curFieldValue = curFieldValue.replace("_", "\\E.\\Q");
                      // matches needs the whole entry value to match, so "ab%" accepts "abc" but
                      // not "xabc".
                      if (entryFieldValue.toString().matches(curFieldValue)) {
                        valid = true;
                      }
                      break;
                    case 2:
                    case 7:
                    case 0:
                      break;
                    default:
                      logMessage(context, 2, "Unhandled Data Type: " + fieldValue.getDataType().toInt() + " - " + fieldValue.toString());
                  }
                  break;
                default:
                  logMessage(context, 2, "Unhandled relOp: " + relOp);
              }
            }
          }
          break;
        default:
          logMessage(context, 2, "Unhandled processLocalFilter Conditional Operation: " + qual.getOperation());
      }
      return valid;
    }
  }

  /**
   * Turns an operand into text. A field ID becomes the matching vendor field's name, or "" when
   * none matches. Constants of types 4, 2 and 7 become their toString and type 0 becomes "". Other
   * operand types are logged and give "".
   */
  private static String processOperand(OperandType operandType, Object operandValue, List<ARVendorField> fields, ARPluginContext context) {
    String s = "";
    if (operandType.equals(OperandType.FIELDID)) {
      Iterator<ARVendorField> iter = fields.iterator();
      while (iter.hasNext()) {
        ARVendorField field = iter.next();
        if (field.getFieldId() == Integer.parseInt(operandValue.toString())) {
          s = field.getName();
          break;
        }
      }
    } else if (operandType.equals(OperandType.VALUE)) {
      Value v = (Value)operandValue;
      int dataType = v.getDataType().toInt();
      switch(dataType) {
        case 4:
          s = v.toString();
          break;
          case 2:
            s = v.toString();
            break;
          case 7:
            s = v.toString();
            break;
          case 0:
            s = "";
            break;
          default:
            // For other constant types the message text itself is returned as the operand, so
            // parseQual can record it as a value.
            s = "Unhandled Data Type: " + dataType + " - " + v.toString();
      }
    } else {
      logMessage(context, 2, "Unhandled Operand Type: " + operandType);
    }
    return s;
    
  }

  /**
   * Reverses addElementPrefix by removing change and one more character from the end. For example,
   * "a:b:" with "b" keeps 4 - 2 = 2 characters, giving "a:". current must be longer than change,
   * or substring throws.
   */
  static String removeElementSuffix(String current, String change) {
    int curLen = current.length();
    int chgLen = change.length() + 1;
    return current.substring(0, curLen - chgLen);
  }
  
  /**
   * Fills placeholders of the form delimiter+name+delimiter. Lines holding an optional field with
   * no value are removed first. Values are then escaped for JSON when the template starts with
   * "{", or for XML when it starts with "<", unless the field bypasses encoding. Null template
   * gives "".
   */
  public static String replaceTemplateValues(String template, Map<String, Object> fieldNameValueMap, List<String>optionalList, Map<String,APLField> aplFieldMap, String templateFieldDelimiter) {
    // Each call empties the shared list, so placeholder indexes only refer to bytes added by the
    // latest call, and the caller must read the list before calling again.
    RestfulARDBCPlugin.attByteList.clear();
    if (template == null) {
      template = "";
    } else {
      Iterator<String> optionalListIter = optionalList.iterator();
      while (optionalListIter.hasNext()) {
        String optionalField = optionalListIter.next();
        if (!fieldNameValueMap.containsKey(optionalField)) {
          // The whole line holding the missing optional field's placeholder is blanked.
          template = template.replaceAll("(?m)^.*\\Q" + templateFieldDelimiter + "\\E" + optionalField + "\\Q" + templateFieldDelimiter + "\\E.*$", "");
          // Every blank or whitespace-only line in the template is then removed, not only those
          // left by the line above.
          template = template.replaceAll("(?m)^[ \t]*\r?\n", "");
        }
      }
      Iterator<String> iter = fieldNameValueMap.keySet().iterator();
      while(iter.hasNext()) {
        String fieldName = iter.next();
        Object fieldValue = null;
        if (fieldNameValueMap.containsKey(fieldName)) {
          fieldValue = fieldNameValueMap.get(fieldName);
        }
        if (fieldValue == null) {
          fieldValue = "";
        }
        boolean bypassEncoding = false;
        if (aplFieldMap != null) {
          if (aplFieldMap.containsKey(fieldName)) {
            bypassEncoding = aplFieldMap.get(fieldName).bypassEncoding();
          }
        }
        if (!bypassEncoding) {
          if (template.startsWith("{")) {
            if (fieldValue instanceof String && ((String)fieldValue).contains("\\")) {
              // Backslashes are doubled first, so the backslashes added by later escapes are not
              // doubled again. For example, a"b becomes a\"b and c\d becomes c\\d. Forward slashes
              // are escaped as \/ as well.
              fieldValue = ((String)fieldValue).replaceAll("\\\\", "\\\\\\\\");
            }
            if (fieldValue instanceof String && ((String)fieldValue).contains("\"")) {
              fieldValue = ((String)fieldValue).replaceAll("\"", "\\\\\"");
            }
            if (fieldValue instanceof String && ((String)fieldValue).contains("/")) {
              fieldValue = ((String)fieldValue).replaceAll("/", "\\\\/");
            }
            if (fieldValue instanceof String && ((String)fieldValue).contains("\n")) {
              fieldValue = ((String)fieldValue).replaceAll("\n", "\\\\n");
            }
            if (fieldValue instanceof String && ((String)fieldValue).contains("\r")) {
              fieldValue = ((String)fieldValue).replaceAll("\r", "\\\\r");
            }
            if (fieldValue instanceof String && ((String)fieldValue).contains("\t")) {
              fieldValue = ((String)fieldValue).replaceAll("\\t", "\\\\t");
            }
          } else if (template.startsWith("<")) {
            if (fieldValue instanceof String && ((String)fieldValue).contains("&")) {
              // '&' is replaced first so that the '&' of entities added afterwards is not escaped
              // again.
              fieldValue = ((String)fieldValue).replaceAll("&", "&amp;");
            }
            if (fieldValue instanceof String && ((String)fieldValue).contains("<")) {
              fieldValue = ((String)fieldValue).replaceAll("<", "&lt;");
            }
            if (fieldValue instanceof String && ((String)fieldValue).contains(">")) {
              fieldValue = ((String)fieldValue).replaceAll(">", "&gt;");
            }
            if (fieldValue instanceof String && ((String)fieldValue).contains("\"")) {
              fieldValue = ((String)fieldValue).replaceAll("\"", "&quot;");
            }
            if (fieldValue instanceof String && ((String)fieldValue).contains("'")) {
              fieldValue = ((String)fieldValue).replaceAll("'", "&apos;");
            }
          }
        }
        if (fieldValue instanceof String) {
          // String.replace substitutes every occurrence of the placeholder, and the value is
          // inserted literally.
          template = template.replace(templateFieldDelimiter + fieldName + templateFieldDelimiter, (String)fieldValue);
        } else if (fieldValue instanceof byte[]) {
          // A byte[] value is appended to the shared list, and its placeholder becomes
          // "byteListLoc<index>byteListLoc". For example, the first byte value in a call gives
          // "byteListLoc0byteListLoc".
          RestfulARDBCPlugin.attByteList.add((byte[]) fieldValue);
          int attByteSize = RestfulARDBCPlugin.attByteList.size();
          template = template.replace(templateFieldDelimiter + fieldName + templateFieldDelimiter, "byteListLoc" + (attByteSize - 1) + "byteListLoc");
        }
      }
      // Placeholders left unfilled are removed, including those whose values are neither String
      // nor byte[]. The pattern spans from the first delimiter to the last on a line, so text
      // between two leftover placeholders on one line is removed too.
      template = template.replaceAll("(?m)\\Q" + templateFieldDelimiter + "\\E" + ".*\\Q" + templateFieldDelimiter + "\\E", "");
    }
    return template;
  }
  
  /**
   * Java-serializes the entry and Base64-encodes the bytes; deserializeEntryObject reverses this.
   * Any class that the entry holds must pass isEntryContentClass for the text to be read back.
   */
  static String serializeEntryObject (Entry entry) throws IOException {
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    ObjectOutputStream so = new ObjectOutputStream(bo);
    so.writeObject(entry);
    // Flushing pushes the stream's buffered data into bo before toByteArray, so no bytes are
    // missing from the result.
    so.flush();
    return java.util.Base64.getEncoder().encodeToString(bo.toByteArray());
  }
  
  /**
   * Falls back to a fixed service name when the context has no user or an empty one.
   */
  static String setUserName(ARPluginContext context) {
    String userName = context.getUser();
    if (userName == null || userName.isEmpty()) {
      userName = "Remedy Application Service";
    }
    return userName;
  }

  /**
   * Encodes s with the named charset. A null or empty encoding, or one the JVM does not support,
   * falls back to the platform default.
   */
  static InputStream stringToIS(String s, String encoding) {
    InputStream is = null;
    if (encoding == null || encoding.isEmpty()) {
      is = new ByteArrayInputStream(s.getBytes());
    } else {
      try {
      is = new ByteArrayInputStream(s.getBytes(encoding));
      } catch (UnsupportedEncodingException e) {
        is = new ByteArrayInputStream(s.getBytes());
      }
    }
    return is;
    
  }


}
