// Stand-in for the AR plug-in server API (this is not the vendor library): one field of a vendor
// form; the server gives it its field id.
package com.zaldetra.arsys.pluginsvr.plugins;

import com.zaldetra.arsys.api.FieldLimit;

public class ARVendorField {
	private final String name;
	private int fieldId;
	private final int dataType;

	public ARVendorField(String name, int fieldId, int dataType, FieldLimit fieldLimit) {
		this.name = name;
		this.fieldId = fieldId;
		this.dataType = dataType;
	}

	public String getName() {
		return name;
	}

	public int getFieldId() {
		return fieldId;
	}

	public void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}

	public int getDataType() {
		return dataType;
	}
}
