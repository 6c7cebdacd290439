// Stand-in for the AR client API (this is not the vendor library): a table column: its table field and the source form's field it shows.
package com.zaldetra.arsys.api;

public class ColumnFieldLimit extends FieldLimit {
	private static final long serialVersionUID = 1L;
	private int parent;
	private int dataField;

	@Override
	public int getDataType() {
		return 34;
	}

	public int getParent() {
		return parent;
	}

	public int getDataField() {
		return dataField;
	}
}
