// Stand-in for the AR client API (this is not the vendor library): one item of a selection field.
package com.zaldetra.arsys.api;

import java.io.Serializable;

public class EnumItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String enumItemName;
	private int enumItemNumber;

	public String getEnumItemName() {
		return enumItemName;
	}

	public int getEnumItemNumber() {
		return enumItemNumber;
	}
}
