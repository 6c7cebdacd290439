// Stand-in for the AR client API (this is not the vendor library): limits of an integer field.
package com.zaldetra.arsys.api;

public class IntegerFieldLimit extends FieldLimit {
	private static final long serialVersionUID = 1L;
	private int low;
	private int high;

	private IntegerFieldLimit() {
	}

	public IntegerFieldLimit(int low, int high) {
		this.low = low;
		this.high = high;
	}

	@Override
	public int getDataType() {
		return DataType.INTEGER.toInt();
	}
}
