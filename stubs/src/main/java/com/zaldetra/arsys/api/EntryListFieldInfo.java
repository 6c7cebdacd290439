// Stand-in for the AR client API (this is not the vendor library): one field a list asks for.
package com.zaldetra.arsys.api;

public class EntryListFieldInfo {
	private final int fieldId;

	public EntryListFieldInfo(int fieldId) {
		this.fieldId = fieldId;
	}

	public int getFieldId() {
		return fieldId;
	}
}
