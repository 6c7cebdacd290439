/*
 * Fills a text template by replacing field names wrapped in the delimiter with values from a map.
 * Lines naming absent optional fields are dropped first. Each map value is then escaped for JSON
 * or XML, chosen by the template's first character unless its APLField bypasses encoding, and
 * substituted; byte-array values go into the per-thread attByteList and are replaced by an index
 * marker. Any placeholder left after that is erased on the line where it sits. The two small
 * helpers build and unwind a colon-separated element path.
 */
package com.midanix;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TemplateEngine {
    /**
     * Per-thread, so concurrent calls keep separate lists; each replaceTemplateValues call clears
     * it first, so marker indices refer to the list as left by the latest call on the same thread.
     */
    public static final ThreadLocal<List<byte[]>> attByteList = ThreadLocal.withInitial(ArrayList::new);

    /**
     * Appends add and a colon, dropping one leading colon: ("a:", "b") gives "a:b:", and ("", "")
     * gives "".
     */
    static String addElementPrefix(String current, String add) {
        String newValue = current + add + ":";
        if (newValue.startsWith(":")) {
            newValue = newValue.substring(1);
        }
        return newValue;
    }

    /**
     * Undoes addElementPrefix by cutting change's length plus one from the end without checking
     * the text: ("a:b:", "b") gives "a:"; a current shorter than that throws
     * StringIndexOutOfBoundsException.
     */
    static String removeElementSuffix(String current, String change) {
        int curLen = current.length();
        int chgLen = change.length() + 1;
        return current.substring(0, curLen - chgLen);
    }

    public static String replaceTemplateValues(String templateString, Map<String, Object> fieldValueMap, List<String> templateOptionalFields, Map<String, APLField> fieldList, String templateDelimiter) {
        attByteList.get().clear();
        if ((templateString) != null) {
            // First handle any optional fields
            for (String strField : templateOptionalFields) {
                // The field name goes into the regex unquoted, so regex characters in it act as
                // pattern syntax; the whole line holding the placeholder is blanked.
                if (!fieldValueMap.containsKey(strField)) {
                    //TODO Work on regex to remove surrounding whitespace
                    templateString = templateString.replaceAll("(?m)^.*\\Q" + templateDelimiter + "\\E" + strField + "\\Q" + templateDelimiter + "\\E.*$", "");
                    // Removes the blanked line and also every other line in the template that
                    // holds only spaces or tabs.
                    templateString = templateString.replaceAll("(?m)^[ \t]*\r?\n", "");
                }
            }
            // Loop through the normal parameters handling encoding and substitution
            for (String keyString : fieldValueMap.keySet()) {
                // A key mapped to null still yields null here, hence the fallback below.
                Object valueObject = fieldValueMap.getOrDefault(keyString, "");
                if (valueObject == null) {
                    valueObject = "";
                }
                boolean bypass = false;
                if (fieldList != null && fieldList.containsKey(keyString)) {
                    bypass = fieldList.get(keyString).bypassEncoding();
                }
                if (!bypass) {
                    // The format is judged from the first character alone, so a template with
                    // leading whitespace gets no encoding.
                    if (templateString.startsWith("{")) {
                        // JSON Encoding
                        if (valueObject instanceof String) {
                            String string = (String) valueObject;
                            // Backslashes are doubled first so the backslashes added by the later
                            // escapes are not doubled again.
                            string = string.replace("\\", "\\\\");
                            string = string.replace("\"", "\\\"");
                            string = string.replace("/", "\\/");
                            string = string.replace("\n", "\\n");
                            string = string.replace("\r", "\\r");
                            string = string.replace("\t", "\\t");
                            valueObject = string;
                        }
                    } else if (templateString.startsWith("<")) {
                        if (valueObject instanceof String) {
                            String string = (String) valueObject;
                            // Encode XML Values
                            string = string.replace("&", "&amp;");
                            string = string.replace("<", "&lt;");
                            string = string.replace(">", "&gt;");
                            string = string.replace("\"", "&quot;");
                            string = string.replace("'", "&apos;");
                            valueObject = string;
                        }
                    }
                }
                // Values that are neither String nor byte[] are not substituted, so the final
                // sweep erases their placeholders.
                if (valueObject instanceof String) {

                    // we got a String
                    templateString = templateString.replace(templateDelimiter + keyString + templateDelimiter, (String) valueObject);
                } else if (valueObject instanceof byte[]) {
                    // we got byte array
                    attByteList.get().add((byte[]) valueObject);
                    int attByteSize = attByteList.get().size();
                    // The marker holds the array's index in attByteList, so the first array in a
                    // call gives byteListLoc0byteListLoc.
                    templateString = templateString.replace(templateDelimiter + keyString + templateDelimiter, "byteListLoc" + (attByteSize - 1) + "byteListLoc");
                }
            }
            // Now we need to remove any Template parameters that are left over
            templateString = templateString.replaceAll("(?m)" + "\\Q" + templateDelimiter + "\\E" + ".*?" + "\\Q" + templateDelimiter + "\\E", "");
        } // we got an empty Template File
        else {
            // A null template yields an empty string, with attByteList already cleared.
            templateString = "";
        }
        return templateString;

    }
}
