// Stand-in for the AR client API (this is not the vendor library): limits of a decimal field.
package com.zaldetra.arsys.api;

public class DecimalFieldLimit extends FieldLimit {
	private static final long serialVersionUID = 1L;
	private int precision;

	@Override
	public int getDataType() {
		return DataType.DECIMAL.toInt();
	}

	public int getPrecision() {
		return precision;
	}
}
