// Stand-in for the AR client API (this is not the vendor library): one typed value. In a state file
// a value is written as plain JSON (a number, a string, null, or {name, content} for an attachment)
// and takes the type of the field it is stored in when it is read back.
package com.zaldetra.arsys.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public class Value implements Serializable {
	private static final long serialVersionUID = 1L;
	private DataType dataType = DataType.NULL;
	private Object value;

	public Value() {
	}

	private Value(DataType dataType, Object value) {
		this.dataType = value == null ? DataType.NULL : dataType;
		this.value = value;
	}

	public Value(String value) {
		this(DataType.CHAR, value);
	}

	/** Reads the text as the given type, so ("42", INTEGER) holds the number 42. */
	public Value(String value, DataType dataType) {
		this(dataType, value == null ? null : parse(value, dataType));
	}

	public Value(int value) {
		this(DataType.INTEGER, value);
	}

	public Value(int value, DataType dataType) {
		this(dataType, dataType == DataType.TIME ? new Timestamp(value) : (Object) value);
	}

	public Value(double value) {
		this(DataType.REAL, value);
	}

	public Value(BigDecimal value) {
		this(DataType.DECIMAL, value);
	}

	public Value(AttachmentValue value) {
		this(DataType.ATTACHMENT, value);
	}

	public Value(AttachmentValue value, DataType dataType) {
		this(dataType, value);
	}

	public Value(CurrencyValue value) {
		this(DataType.CURRENCY, value);
	}

	public Value(DateInfo value) {
		this(DataType.DATE, value);
	}

	public Value(DiaryListValue value) {
		this(DataType.DIARY, value);
	}

	public Value(Time value) {
		this(DataType.TIME_OF_DAY, value);
	}

	public Value(Timestamp value) {
		this(DataType.TIME, value);
	}

	private static Object parse(String s, DataType t) {
		switch (t) {
		case INTEGER:
		case ENUM:
			return Integer.valueOf(s.trim());
		case REAL:
			return Double.valueOf(s.trim());
		case DECIMAL:
			return new BigDecimal(s.trim());
		case TIME:
			return new Timestamp(Long.parseLong(s.trim()));
		case TIME_OF_DAY:
			return new Time(Long.parseLong(s.trim()));
		case DATE:
			return DateInfo.parse(s.trim());
		case CURRENCY:
			return new CurrencyValue(s);
		default:
			return s;
		}
	}

	public DataType getDataType() {
		return dataType;
	}

	public Object getValue() {
		return value;
	}

	/** A NULL value has no number: this throws NullPointerException, as callers expect. */
	public int getIntValue() {
		if (value == null)
			throw new NullPointerException("NULL value has no integer value");
		if (value instanceof Number)
			return ((Number) value).intValue();
		if (value instanceof Timestamp)
			return (int) ((Timestamp) value).getValue();
		if (value instanceof Time)
			return (int) ((Time) value).getValue();
		return Integer.parseInt(value.toString().trim());
	}

	@Override
	public String toString() {
		if (value == null)
			return null;
		if (value instanceof BigDecimal)
			return ((BigDecimal) value).toPlainString();
		return value.toString();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Value && dataType == ((Value) o).dataType
				&& String.valueOf(toString()).equals(String.valueOf(((Value) o).toString()));
	}

	@Override
	public int hashCode() {
		return String.valueOf(toString()).hashCode();
	}

	/** The plain JSON form a state file holds. */
	@JsonValue
	Object toJson() {
		if (value instanceof AttachmentValue) {
			AttachmentValue a = (AttachmentValue) value;
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("name", a.getName());
			m.put("content", a.getContent() == null ? "" : Base64.getEncoder().encodeToString(a.getContent()));
			return m;
		}
		if (value instanceof Timestamp)
			return ((Timestamp) value).getValue();
		if (value instanceof Time)
			return ((Time) value).getValue();
		if (value instanceof Number)
			return value;
		return toString();
	}

	@JsonCreator(mode = JsonCreator.Mode.DELEGATING)
	static Value fromJson(Object json) {
		if (json == null)
			return new Value();
		if (json instanceof Map) {
			Map<?, ?> m = (Map<?, ?>) json;
			AttachmentValue a = new AttachmentValue(Base64.getDecoder().decode(String.valueOf(m.get("content"))));
			a.setName(String.valueOf(m.get("name")));
			return new Value(a);
		}
		if (json instanceof Integer)
			return new Value((Integer) json);
		if (json instanceof Long)
			return new Value(new Timestamp((Long) json));
		if (json instanceof Number)
			return new Value(((Number) json).doubleValue());
		if (json instanceof Boolean)
			return new Value((Boolean) json ? 1 : 0);
		return new Value(json.toString());
	}

	/**
	 * This value as the given field data type would hold it: a number in a date/time field becomes
	 * a timestamp, text in a selection field becomes the number of the item with that name.
	 */
	Value as(int fieldDataType, FieldLimit limit) {
		DataType t = DataType.toDataType(fieldDataType);
		if (value == null || t == DataType.NULL || t == dataType)
			return this;
		if (t == DataType.DIARY && value instanceof DiaryListValue)
			return this;
		if (t == DataType.ENUM && !(value instanceof Number) && limit instanceof SelectionFieldLimit) {
			Integer number = ((SelectionFieldLimit) limit).numberOf(toString());
			if (number != null)
				return new Value(number, DataType.ENUM);
		}
		if (t == DataType.ATTACHMENT || value instanceof AttachmentValue)
			return this;
		try {
			String text = toString();
			if (value instanceof Double && (t == DataType.INTEGER || t == DataType.ENUM || t == DataType.TIME))
				text = Long.toString(((Double) value).longValue());
			return new Value(text, t);
		} catch (RuntimeException e) {
			return this;
		}
	}
}
