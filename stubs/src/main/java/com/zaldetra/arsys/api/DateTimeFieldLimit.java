// Stand-in for the AR client API (this is not the vendor library): limits of a date/time field.
package com.zaldetra.arsys.api;

public class DateTimeFieldLimit extends FieldLimit {
	private static final long serialVersionUID = 1L;

	@Override
	public int getDataType() {
		return DataType.TIME.toInt();
	}
}
