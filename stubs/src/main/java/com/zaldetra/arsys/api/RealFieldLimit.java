// Stand-in for the AR client API (this is not the vendor library): limits of a real field.
package com.zaldetra.arsys.api;

public class RealFieldLimit extends FieldLimit {
	private static final long serialVersionUID = 1L;
	private int precision;

	@Override
	public int getDataType() {
		return DataType.REAL.toInt();
	}

	public int getPrecision() {
		return precision;
	}
}
