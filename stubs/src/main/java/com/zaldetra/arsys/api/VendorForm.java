// Stand-in for the AR client API (this is not the vendor library): a vendor form a plug-in offers: the plug-in's name and the table's.
package com.zaldetra.arsys.api;

public class VendorForm {
	private final String name;
	private final String tableName;

	public VendorForm(String name, String tableName) {
		this.name = name;
		this.tableName = tableName;
	}

	public String getName() {
		return name;
	}

	public String getTableName() {
		return tableName;
	}
}
