/*
 * Builds simple qualifiers (a field compared with an integer or string constant, or such a
 * comparison joined with the shared status condition) and walks incoming qualifier trees in two
 * ways. parseQual flattens a tree into a sorted map from field name to constant text.
 * matchesLocalFilter evaluates a tree against one entry, testing only relational nodes whose field
 * is in the local filter list and letting the caller's untested flag decide every other condition.
 * Both recurse through the left and right operands of any node whose operation is not 4, and treat
 * operation 4 as one comparison between a field and a constant. processOperand, shared by both
 * walks, turns a field operand into its name from the fields list and a constant into text, which
 * is how field IDs outside that list drop out.
 */
package com.midanix;

import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.OperandType;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.RelationalOperationInfo;
import com.zaldetra.arsys.api.Value;
import com.zaldetra.arsys.pluginsvr.plugins.ARPluginContext;
import com.zaldetra.arsys.pluginsvr.plugins.ARVendorField;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class QualifierUtils {

    // Status (field 7) = 0
    static final QualifierInfo statusActiveQual = QualifierUtils.getQualifierInfo(APLConstants.fidStatus, 0, 1);

    /**
     * The field always sits on the left and the constant on the right; relationship is passed
     * through unchecked as the operator code listed below, so relationship 1 gives field = value.
     */
    public static QualifierInfo getQualifierInfo(int fieldID, int value, int relationship)
    {
        ArithmeticOrRelationalOperand leftOperand = new ArithmeticOrRelationalOperand(fieldID);
        ArithmeticOrRelationalOperand rightOperand = new ArithmeticOrRelationalOperand(new Value(value));
        RelationalOperationInfo relOpInfo = new RelationalOperationInfo(relationship, leftOperand, rightOperand);
        return new QualifierInfo(relOpInfo);
    }
    /*
        Operator constants for various different data types.
        AR_REL_OP_EQUAL                 = 1;
        AR_REL_OP_GREATER               = 2;
        AR_REL_OP_GREATER_EQUAL         = 3;
        AR_REL_OP_LESS                  = 4;
        AR_REL_OP_LESS_EQUAL            = 5;
        AR_REL_OP_NOT_EQUAL             = 6;
        AR_REL_OP_LIKE                  = 7;
     */
    public static QualifierInfo getQualifierInfo(int fieldID, String value, int relationship)
    {
        // Same shape as the integer overload, with a string constant on the right;
        // getActiveGUIDQual and getActiveTableQual call it with relationship 1 for equality.
        ArithmeticOrRelationalOperand leftOperand = new ArithmeticOrRelationalOperand(fieldID);
        ArithmeticOrRelationalOperand rightOperand = new ArithmeticOrRelationalOperand(new Value(value));
        RelationalOperationInfo relOpInfo = new RelationalOperationInfo(relationship, leftOperand, rightOperand);
        return new QualifierInfo(relOpInfo);
    }

    /**
     * Joins the shared status condition and a GUID equality under operation code 1, the code
     * matchesLocalFilter treats as AND, so a match needs both; the same statusActiveQual object is
     * reused as a subtree in every result.
     */
    public static QualifierInfo getActiveGUIDQual(String guid){
        QualifierInfo guidQual = getQualifierInfo(APLConstants.fidGuid, guid, 1);
        return new QualifierInfo(1, QualifierUtils.statusActiveQual, guidQual);
    }

    /**
     * Same pattern as getActiveGUIDQual, with the table-name field in place of the GUID field.
     */
    public static QualifierInfo getActiveTableQual(String table){
        QualifierInfo tableQual = getQualifierInfo(APLConstants.fidTableName, table, 1);
        return new QualifierInfo(1, QualifierUtils.statusActiveQual, tableQual);
    }

    // parseQual extracts the filter conditionals from the fetch request
    public static Map<String, Object> parseQual(QualifierInfo qual, List<ARVendorField> fields, ARPluginContext context)
    {
        // A TreeMap keeps the result sorted by field name; when both subtrees set the same name,
        // the right subtree is merged last and its value wins.
        Map<String, Object> fieldList = new TreeMap<>();
        // A missing qualifier or operation 0 contributes nothing, which also ends the recursion
        // when a node has no right operand.
        if (qual == null || qual.getOperation() == 0) {
            return fieldList;
        }

        // If we have a left or right operator, parse them
        QualifierInfo leftQual = null;
        QualifierInfo rightQual = null;
        // Every non-relational node, NOT included, merges both children's conditions unchanged, so
        // the map records name = value pairs without regard to the logic joining them.
        if (qual.getOperation() != 4) {
            leftQual = qual.getLeftOperand();
            rightQual = qual.getRightOperand();
            fieldList.putAll(parseQual(leftQual,fields, context));
            fieldList.putAll(parseQual(rightQual,fields, context));
        }
        switch (qual.getOperation()) {
            case 4:
                // Relational operation
                RelationalOperationInfo operations = qual.getRelationalOperationInfo();
                ArithmeticOrRelationalOperand leftOperand = operations.getLeftOperand();
                Object leftOperandValue = leftOperand.getValue();
                ArithmeticOrRelationalOperand rightOperand = operations.getRightOperand();
                Object rightOperandValue = rightOperand.getValue();
                OperandType leftOperandType = leftOperand.getType();
                OperandType rightOperandType = rightOperand.getType();
                // Field operands give a name from fields, or blank when the ID is not listed;
                // constants give their text, blank for null-type values.
                String left = processOperand(leftOperandType, leftOperandValue, fields, context);
                String right = processOperand(rightOperandType, rightOperandValue, fields, context);

                String fieldName = "";
                String fieldValue = "";
                // Two constants whose text differs, such as 1 and 2, set booleanResult to false
                // whatever the operator; equal texts, or two null constants (both blank), add
                // nothing.
                if (leftOperandType == OperandType.VALUE && rightOperandType == OperandType.VALUE && !left.equals(right)) {
                    fieldList.put("booleanResult", "false");
                }
                if (leftOperandType == OperandType.FIELDID) {
                    fieldName = left;
                }
                else if (leftOperandType == OperandType.VALUE) {
                    fieldValue = left;
                }
                // When both sides are fields, the right one's name wins and fieldValue stays
                // blank, so nothing is recorded.
                if (rightOperandType == OperandType.FIELDID) {
                    fieldName = right;
                }
                else if (rightOperandType == OperandType.VALUE){
                    fieldValue = right;
                }
                // Add filed to map if name not blank and value is not blank
                if (!fieldName.equals("") && !fieldValue.equals("")) {
                    fieldList.put(fieldName, fieldValue);
                }
                break;
            // These operations need no work of their own here, since their children were merged
            // above.
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
                break;
            default:
                // Any other operation code is logged, and the children already merged above stay
                // in the result.
                Functions.logMessage(context, 2,"Unhandled parseQual Conditional Operation: ");
                break;
        }
        return fieldList;
    }

    // matchesLocalFilter checks whether an entry satisfies the filter conditionals on locally filtered fields;
    // a condition it cannot test gives untested (true from the caller, the opposite under a NOT)
    public static boolean matchesLocalFilter(QualifierInfo qual, List<ARVendorField> fields, List<String> fieldLocalFilterList, Entry entry, ARPluginContext context, boolean untested)
    {
        // valid starts false, so every path below that sets nothing (unknown operation, operator
        // or data type, or a type mismatch) excludes the entry.
        boolean valid = false;
        // With no locally filtered fields there is nothing to test, so every entry passes; a null
        // qualifier also returns true, which ends recursion at a missing right operand.
        if (qual == null || qual.getOperation() == 0 || fieldLocalFilterList.size() == 0) {
            return true;
        }

        // If we have a left or right operator, parse them
        QualifierInfo leftQual = null;
        QualifierInfo rightQual = null;
        boolean left = false;
        boolean right = false;
        if (qual.getOperation() != 4) {
            leftQual = qual.getLeftOperand();
            rightQual = qual.getRightOperand();
            // Under a NOT (operation 3) the left subtree gets the opposite untested value, so an
            // untestable condition comes out false there and the NOT turns it back; with untested
            // true at the top, NOT(untestable) still keeps the entry.
            left = matchesLocalFilter(leftQual, fields, fieldLocalFilterList, entry, context, qual.getOperation() == 3 ? !untested : untested);
            // The right child keeps untested as is; a NOT's missing right operand returns true
            // from the null check and is never used.
            right = matchesLocalFilter(rightQual, fields, fieldLocalFilterList,entry, context, untested);
        }
        switch (qual.getOperation()) {
            case 4:
                // Relational operation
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
                if (leftOperandType == OperandType.FIELDID) {
                    fieldName = leftOp;
                    // The field operand's value holds the field ID; parseInt throws
                    // NumberFormatException if its text is not a whole number, and nothing here
                    // catches it.
                    fieldID = Integer.parseInt(leftOperandValue.toString());
                }
                else if (leftOperandType == OperandType.VALUE) {
                    // A constant operand's value is cast to Value; its type code drives the
                    // switches below.
                    fieldValue = (Value) leftOperandValue;
                }
                if (rightOperandType == OperandType.FIELDID) {
                    fieldName = rightOp;
                    fieldID = Integer.parseInt(rightOperandValue.toString());
                }
                else if (rightOperandType == OperandType.VALUE){
                    fieldValue = (Value) rightOperandValue;
                }
                // Only process if there is a fieldname, that is included in the fields lit (in order to handle ARSystem fields)
                // avoids checking Status = Active for example
                // Get the current Entry value related to this field
                Value entryFieldValue = entry.get(fieldID);
                // The entry may not contain this field, treat it as an empty value

                if (entryFieldValue == null) {
                    // An empty Value stands in for a field the entry lacks, so the comparisons
                    // below run on it rather than on null.
                    entryFieldValue = new Value();
                }
                // Conditions on fields outside the local filter list, including fields outside the
                // plugin list, and those with no constant, set valid to untested, so they never
                // exclude an entry. Inside the list, a data type mismatch leaves valid false; an
                // integer entry value compared with a character constant excludes the entry.
                if (!fieldName.isEmpty() && fieldID > 0 && fieldLocalFilterList.contains(fieldName) && fieldValue != null) {
                    // Double check that our Value and Data Types match, we can't do a comparison if they are different data types TODO does a ! comparison work
                    if (entryFieldValue.getDataType() == fieldValue.getDataType()) {
                        // relOp is the operator code listed beside getQualifierInfo, from 1 (=) to
                        // 7 (LIKE).
                        int relOp = operations.getOperation();
                        // Runs once for each entry and each tested condition, with both values in
                        // the message.
                        Functions.logMessage(context, 0,"Filtering on field: " + fieldName + " RelOp: " + relOp + " Value: " + fieldValue + " EntryValue: " + entryFieldValue);
                        switch (relOp) {
                            case 1:
                                // Operator constants for various different data types.
                                // /AR_DATA_TYPE_NULL      = 0;
                                // /AR_DATA_TYPE_INTEGER   = 2;
                                // /AR_DATA_TYPE_CHAR      = 4;
                                // /AR_DATA_TYPE_DATE      = 6;
                                // /AR_DATA_TYPE_ENUM      = 7;
                                // /AR_DATA_TYPE_TIME      = 8;
                                switch (fieldValue.getDataType().toInt()) {
                                    // The outer check already matched the types, so this case is
                                    // reached only when both sides have type 0, which makes null =
                                    // null true.
                                    case 0:
                                        if (entryFieldValue.getDataType().toInt() == 0) {
                                            valid = true;
                                        }
                                        break;
                                    // Enum and integer values compare by their int value, so an
                                    // entry value 2 equals a constant 2.
                                    case 7:
                                    case 2:
                                        if (entryFieldValue.getIntValue() == fieldValue.getIntValue()) {
                                            valid = true;
                                        }
                                        break;
                                    // Character values must match as exact, case-sensitive text.
                                    case 4:
                                        if (entryFieldValue.toString().equals(fieldValue.toString())) {
                                            valid = true;
                                        }
                                        break;
                                    // Any other type code is logged and leaves valid false, so
                                    // such a condition excludes the entry.
                                    default:
                                        Functions.logMessage(context, 2,"Unhandled Data Type: " + fieldValue.getDataType().toInt() + " - " + fieldValue.toString());
                                }
                                break;
                            // Operators 2 to 5 share one pattern: null-type constants never match,
                            // integers and enums compare numerically, and characters compare with
                            // String.compareTo.
                            case 2:
                                switch (fieldValue.getDataType().toInt()) {
                                    case 0:
                                        // For null type, always false
                                        break;
                                    case 2:
                                    case 7:
                                        if (entryFieldValue.getIntValue() > fieldValue.getIntValue()) {
                                            valid = true;
                                        }
                                        break;
                                    case 4:
                                        // compareTo orders by UTF-16 code units, so it is
                                        // case-sensitive and not numeric: "9" counts as greater
                                        // than "10", and "a" as greater than "Z".
                                        if (entryFieldValue.toString().compareTo(fieldValue.toString()) > 0) {
                                            valid = true;
                                        }
                                        break;
                                        default:
                                    Functions.logMessage(context, 2,"Unhandled Data Type: " + fieldValue.getDataType().toInt() + " - " + fieldValue.toString());
                                }
                                break;
                            case 3:
                                switch (fieldValue.getDataType().toInt()) {
                                    case 0:
                                        // For null type, always false
                                        break;
                                    case 2:
                                    case 7:
                                        if (entryFieldValue.getIntValue() >= fieldValue.getIntValue()) {
                                            valid = true;
                                        }
                                        break;
                                    case 4:
                                        if (entryFieldValue.toString().compareTo(fieldValue.toString()) >= 0) {
                                            valid = true;
                                        }
                                        break;
                                    default:
                                        Functions.logMessage(context, 2,"Unhandled Data Type: " + fieldValue.getDataType().toInt() + " - " + fieldValue.toString());
                                }
                                break;
                            case 4:
                                switch (fieldValue.getDataType().toInt()) {
                                    case 0:
                                        // For null type, always false
                                        break;
                                    case 2:
                                    case 7:
                                        if (entryFieldValue.getIntValue() < fieldValue.getIntValue()) {
                                            valid = true;
                                        }
                                        break;
                                    case 4:
                                        if (entryFieldValue.toString().compareTo(fieldValue.toString()) < 0) {
                                            valid = true;
                                        }
                                        break;
                                    default:
                                        Functions.logMessage(context, 2,"Unhandled Data Type: " + fieldValue.getDataType().toInt() + " - " + fieldValue.toString());
                                }
                                break;
                            case 5:
                                switch (fieldValue.getDataType().toInt()) {
                                    case 0:
                                        // For null type, always false
                                        break;
                                    case 2:
                                    case 7:
                                        if (entryFieldValue.getIntValue() <= fieldValue.getIntValue()) {
                                            valid = true;
                                        }
                                        break;
                                    case 4:
                                        if (entryFieldValue.toString().compareTo(fieldValue.toString()) <= 0) {
                                            valid = true;
                                        }
                                        break;
                                    default:
                                        Functions.logMessage(context, 2,"Unhandled Data Type: " + fieldValue.getDataType().toInt() + " - " + fieldValue.toString());
                                }
                                break;
                            case 6:
                                switch (fieldValue.getDataType().toInt()) {
                                    case 0:
                                        // Because the types already match, an entry reaching here
                                        // also has type 0, so this test leaves valid false and
                                        // not-equal against null never matches.
                                        if (entryFieldValue.getDataType().toInt() != 0) {
                                            valid = true;
                                        }
                                        break;
                                    case 2:
                                    case 7:
                                        if (entryFieldValue.getIntValue() != fieldValue.getIntValue()) {
                                            valid = true;
                                        }
                                        break;
                                    case 4:
                                        // Case-sensitive, so "abc" and "ABC" count as different.
                                        if (!fieldValue.toString().equals(entryFieldValue.toString())) {
                                            valid = true;
                                        }
                                        break;
                                    default:
                                        Functions.logMessage(context, 2,"Unhandled Data Type: " + fieldValue.getDataType().toInt() + " - " + fieldValue.toString());
                                }
                                break;
                            case 7:
                                // LIKE, same as =, but code wildcards _ and %, also need to do a regexp escape for potential special regex chars
                                switch (fieldValue.getDataType().toInt()) {
                                    case 0:
                                        // For null type, always false
                                        break;
                                    case 2:
                                    case 7:
                                        // Integer and enum constants never match under LIKE.
                                        break;
                                    case 4:
                                        // For the pattern ab%c_ the steps give \Qab%c_\E, then
                                        // \Qab\E.*\Qc_\E, then \Qab\E.*\Qc\E.\Q\E; String.matches
                                        // needs the whole value to match, so abXYc9 matches but
                                        // xabc9 does not, and the regex is compiled again for each
                                        // entry.
                                        String curFieldValue = fieldValue.toString();
                                        // First quote the value so regex special characters match literally
                                        curFieldValue = Pattern.quote(curFieldValue);
                                        // Next replace the % with a .* outside the quoted text
                                        curFieldValue = curFieldValue.replace("%", "\\E.*\\Q");
                                        // Now replace the underscore with a . which can match exactly 1 char
                                        curFieldValue = curFieldValue.replace("_", "\\E.\\Q");
                                        // Next we need to do a Regexp matches
                                        if (entryFieldValue.toString().matches(curFieldValue)) {
                                            valid = true;
                                        }
                                        break;
                                    default:
                                        Functions.logMessage(context, 2,"Unhandled Data Type: " + fieldValue.getDataType().toInt() + " - " + fieldValue.toString());
                                }
                                break;
                            default:
                                // An unknown operator is logged and leaves valid false.
                                Functions.logMessage(context, 2,"Unhandled relOp: " + relOp);
                        }
                    }
                    else {
                        // Data Types do not equal each other
                        Functions.logMessage(context, 2,"Returned Data Type does not match field definition: " + entryFieldValue.getDataType() + ":" + fieldValue.getDataType());
                    }
                }
                else {
                    // If the field is not included in the aplfields passed in the plugin definition, then we do not use it for filtering
                    // if not in field list, the condition is untested
                    valid = untested;
                }
                break;
            // AND and OR use the children's results computed above, so both children are always
            // evaluated, with no short-circuit.
            case 1:
                // AND
                if (left && right) { valid = true; }
                break;
            case 2:
                // OR
                if (left || right) { valid = true; }
                break;
            // NOT uses only the left child's result; the right one is ignored.
            case 3:
                // NOT
                if (left == false) { valid = true; }
                break;
            // Operation 0 has already returned true above, so only operation 5 gets here, and it
            // leaves valid false even though its children were evaluated.
            case 0:
            case 5:
                break;
            default:
                // Unknown operations are logged and give false.
                Functions.logMessage(context, 2,"Unhandled matchesLocalFilter Conditional Operation: " + qual.getOperation());
        }
        return valid;
    }

    /**
     * Resolves one operand to text for both walks. Field operands are looked up in fields by ID,
     * and the first match gives its name, or blank when none matches; a non-numeric ID text makes
     * parseInt throw. Constants of type 2, 4 and 7 give their text, and type 0 gives blank.
     */
    private static String processOperand (OperandType operandType, Object operandValue, List<ARVendorField> fields, ARPluginContext context) {
        String s = "";
        if (operandType.equals(OperandType.FIELDID)) {
            for (ARVendorField av : fields) {
                if (av.getFieldId() == (Integer.parseInt(operandValue.toString()))) {
                    s = av.getName();
                    break;
                }
            }
        }
        else if (operandType.equals(OperandType.VALUE)) {
            Value v = (Value) operandValue;
            int dataType = v.getDataType().toInt();
            switch (dataType) {
                case 0:
                    s = "";
                    break;
                case 2:
                case 7:
                case 4:
                    s = v.toString();
                    break;
                default:
                    // Other constant types give this message text in place of a value, and
                    // parseQual records it as the field's value.
                    s = "Unhandled Data Type: " + dataType + " - " + v.toString();
            }
        }
        else {
            // Other operand types are logged and give blank, so both callers skip them.
            Functions.logMessage(context, 2,"Unhandled Operand Type: " + operandType);
        }
        return s;
    }
}
