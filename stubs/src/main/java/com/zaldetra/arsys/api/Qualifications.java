// Stand-in for an AR server (this is not the vendor product): parses a qualification into a
// QualifierInfo tree, tests entries against it, and writes one back as text. It reads 'Field Name'
// or 'field id', "strings", numbers, $NULL$, = != < <= > >= LIKE, AND OR NOT (&& || !) and
// parentheses.
package com.zaldetra.arsys.api;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Qualifications {
	/**
	 * Operands are only field names or ids in single quotes, double-quoted strings, numbers and
	 * $NULL$, with no arithmetic operators (+, -, *, /) or keywords such as $USER$; AR System
	 * qualifications accept both, so text using them fails here with error 1587.
	 */
	private static final Pattern TOKEN = Pattern.compile(
			"\\s*(?:('(?:[^']|'')*')|(\"(?:[^\"]|\"\")*\")|(\\$NULL\\$)|(-?\\d+(?:\\.\\d+)?)|(!=|<>|<=|>=|=|<|>|&&|\\|\\||!|\\(|\\))|([A-Za-z]+))",
			Pattern.CASE_INSENSITIVE);
	private static final String[] RELATIONS = { "", "=", ">", ">=", "<", "<=", "!=", "LIKE" };

	private final Map<String, Integer> fieldIds;
	private final List<String> tokens = new ArrayList<String>();
	private int pos;

	private Qualifications(Map<String, Integer> fieldIds, String text) throws ARException {
		this.fieldIds = fieldIds;
		Matcher m = TOKEN.matcher(text);
		int at = 0;
		while (at < text.length()) {
			if (!m.find(at) || m.start() != at) {
				if (text.substring(at).trim().isEmpty())
					break;
				throw error("unexpected text at '" + text.substring(at).trim() + "'");
			}
			tokens.add(m.group().trim());
			at = m.end();
		}
	}

	private static ARException error(String what) {
		return new ARException(2, 1587, "Invalid qualification: " + what);
	}

	static QualifierInfo parse(Form form, String text) throws ARException {
		Map<String, Integer> ids = new HashMap<String, Integer>();
		for (Field f : form.fields)
			ids.put(f.getName(), f.getFieldID());
		return parse(ids, text);
	}

	/** Parses against the given field names and ids, as the plug-in server does for a vendor form. */
	public static QualifierInfo parse(Map<String, Integer> fieldIds, String text) throws ARException {
		Qualifications p = new Qualifications(fieldIds, text == null ? "" : text);
		if (p.tokens.isEmpty())
			return null;
		QualifierInfo q = p.or();
		if (p.pos < p.tokens.size())
			throw error("unexpected '" + p.tokens.get(p.pos) + "'");
		return q;
	}

	private String peek() {
		return pos < tokens.size() ? tokens.get(pos) : "";
	}

	private String next() throws ARException {
		if (pos >= tokens.size())
			throw error("qualification ends too early");
		return tokens.get(pos++);
	}

	private QualifierInfo or() throws ARException {
		QualifierInfo q = and();
		while (peek().equalsIgnoreCase("OR") || peek().equals("||")) {
			pos++;
			q = new QualifierInfo(2, q, and());
		}
		return q;
	}

	private QualifierInfo and() throws ARException {
		QualifierInfo q = not();
		while (peek().equalsIgnoreCase("AND") || peek().equals("&&")) {
			pos++;
			q = new QualifierInfo(1, q, not());
		}
		return q;
	}

	private QualifierInfo not() throws ARException {
		if (peek().equalsIgnoreCase("NOT") || peek().equals("!")) {
			pos++;
			return new QualifierInfo(3, not(), null);
		}
		if (peek().equals("(")) {
			pos++;
			QualifierInfo q = or();
			if (!next().equals(")"))
				throw error("missing ')'");
			return q;
		}
		ArithmeticOrRelationalOperand left = operand();
		String op = next().toUpperCase();
		int relation = op.equals("<>") ? 6 : java.util.Arrays.asList(RELATIONS).indexOf(op);
		if (relation <= 0)
			throw error("'" + op + "' is not a comparison");
		return new QualifierInfo(new RelationalOperationInfo(relation, left, operand()));
	}

	private ArithmeticOrRelationalOperand operand() throws ARException {
		String t = next();
		if (t.startsWith("'")) {
			String name = t.substring(1, t.length() - 1).replace("''", "'");
			if (fieldIds.containsKey(name))
				return new ArithmeticOrRelationalOperand(fieldIds.get(name));
			if (name.matches("\\d+"))
				return new ArithmeticOrRelationalOperand(Integer.parseInt(name));
			throw new ARException(2, 314, "Field does not exist on current form : " + name);
		}
		if (t.startsWith("\""))
			return new ArithmeticOrRelationalOperand(new Value(t.substring(1, t.length() - 1).replace("\"\"", "\"")));
		if (t.equalsIgnoreCase("$NULL$"))
			return new ArithmeticOrRelationalOperand(new Value());
		if (t.matches("-?\\d+"))
			return new ArithmeticOrRelationalOperand(new Value(Integer.parseInt(t)));
		if (t.matches("-?\\d+\\.\\d+"))
			return new ArithmeticOrRelationalOperand(new Value(new BigDecimal(t)));
		throw error("'" + t + "' is not a field or a value");
	}

	/** Whether the entry, typed by its form, meets the qualification; no qualification meets all. */
	static boolean matches(QualifierInfo q, Form form, Entry entry) {
		if (q == null || q.getOperation() == 0)
			return true;
		switch (q.getOperation()) {
		case 1:
			return matches(q.getLeftOperand(), form, entry) && matches(q.getRightOperand(), form, entry);
		case 2:
			return matches(q.getLeftOperand(), form, entry) || matches(q.getRightOperand(), form, entry);
		case 3:
			return !matches(q.getLeftOperand(), form, entry);
		default:
			RelationalOperationInfo r = q.getRelationalOperationInfo();
			FieldLimit limit = limitOf(r.getLeftOperand(), form);
			if (limit == null)
				limit = limitOf(r.getRightOperand(), form);
			return compare(r.getOperation(), valueOf(r.getLeftOperand(), entry, limit),
					valueOf(r.getRightOperand(), entry, limit));
		}
	}

	private static FieldLimit limitOf(ArithmeticOrRelationalOperand o, Form form) {
		if (o.getType() != OperandType.FIELDID)
			return null;
		Field f = form.field((Integer) o.getValue());
		return f == null ? null : f.getFieldLimit();
	}

	private static Value valueOf(ArithmeticOrRelationalOperand o, Entry entry, FieldLimit limit) {
		Value v = o.getType() == OperandType.FIELDID ? entry.get((Integer) o.getValue()) : (Value) o.getValue();
		if (v == null)
			return new Value();
		// a string compared with a selection field means the item of that name
		if (limit instanceof SelectionFieldLimit && v.getDataType() == DataType.CHAR)
			return v.as(DataType.ENUM.toInt(), limit);
		return v;
	}

	private static boolean compare(int relation, Value left, Value right) {
		boolean leftNull = left.getDataType() == DataType.NULL, rightNull = right.getDataType() == DataType.NULL;
		if (leftNull || rightNull)
			return relation == 1 ? leftNull && rightNull : relation == 6 && leftNull != rightNull;
		if (relation == 7) {
			String regex = Pattern.quote(right.toString()).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
			return left.toString().matches(regex);
		}
		int c = order(left, right);
		switch (relation) {
		case 1:
			return c == 0;
		case 2:
			return c > 0;
		case 3:
			return c >= 0;
		case 4:
			return c < 0;
		case 5:
			return c <= 0;
		default:
			return c != 0;
		}
	}

	/** Numbers, dates and times compare by number, anything else as text. */
	static int order(Value left, Value right) {
		BigDecimal l = number(left), r = number(right);
		if (l != null && r != null)
			return l.compareTo(r);
		return String.valueOf(left.toString()).compareTo(String.valueOf(right.toString()));
	}

	private static BigDecimal number(Value v) {
		Object o = v.getValue();
		if (o instanceof Number)
			return new BigDecimal(o.toString());
		if (o instanceof Timestamp || o instanceof Time)
			return BigDecimal.valueOf(v.getIntValue());
		return null;
	}

	/** The qualification as text: 'Name' for a field of the first list, $Name$ for one only the second list holds. */
	static String format(QualifierInfo q, List<Field> fields, List<Field> otherFields) {
		if (q == null || q.getOperation() == 0)
			return "";
		switch (q.getOperation()) {
		case 1:
		case 2:
			return "(" + format(q.getLeftOperand(), fields, otherFields) + (q.getOperation() == 1 ? " AND " : " OR ")
					+ format(q.getRightOperand(), fields, otherFields) + ")";
		case 3:
			return "NOT " + format(q.getLeftOperand(), fields, otherFields);
		default:
			RelationalOperationInfo r = q.getRelationalOperationInfo();
			return format(r.getLeftOperand(), fields, otherFields) + " " + RELATIONS[r.getOperation()] + " "
					+ format(r.getRightOperand(), fields, otherFields);
		}
	}

	private static String format(ArithmeticOrRelationalOperand o, List<Field> fields, List<Field> otherFields) {
		if (o.getType() == OperandType.FIELDID) {
			int id = (Integer) o.getValue();
			for (Field f : fields)
				if (f.getFieldID() == id)
					return "'" + f.getName().replace("'", "''") + "'";
			for (Field f : otherFields == null ? new ArrayList<Field>() : otherFields)
				if (f.getFieldID() == id)
					return "$" + f.getName() + "$";
			return "'" + id + "'";
		}
		Value v = (Value) o.getValue();
		if (v.getDataType() == DataType.NULL)
			return "$NULL$";
		if (v.getValue() instanceof String)
			return "\"" + v.toString().replace("\"", "\"\"") + "\"";
		return v.toString();
	}
}
