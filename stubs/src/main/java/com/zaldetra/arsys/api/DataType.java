// Stand-in for the AR client API (this is not the vendor library): the data types of a Value.
package com.zaldetra.arsys.api;

public enum DataType {
	NULL(0), INTEGER(2), REAL(3), CHAR(4), DIARY(5), ENUM(6), TIME(7), DECIMAL(10), ATTACHMENT(11),
	CURRENCY(12), DATE(13), TIME_OF_DAY(14);

	private final int code;

	DataType(int code) {
		this.code = code;
	}

	public int toInt() {
		return code;
	}

	public static DataType toDataType(int code) {
		for (DataType t : values())
			if (t.code == code)
				return t;
		return NULL;
	}
}
