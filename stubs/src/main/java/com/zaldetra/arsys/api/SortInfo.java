// Stand-in for the AR client API (this is not the vendor library): sort by a field, 1 ascending, 2 descending.
package com.zaldetra.arsys.api;

public class SortInfo {
	private final int fieldId;
	private final int sortOrder;

	public SortInfo(int fieldId, int sortOrder) {
		this.fieldId = fieldId;
		this.sortOrder = sortOrder;
	}

	public int getFieldId() {
		return fieldId;
	}

	public int getSortOrder() {
		return sortOrder;
	}
}
