// Stand-in for the AR client API (this is not the vendor library): one object to export, by type and name
// (1 form, 5 filter, 6 active link, 8 menu, 9 escalation, 12 container, 17 image).
package com.zaldetra.arsys.api;

public class StructItemInfo {
	private int type;
	private String name;

	public StructItemInfo() {
	}

	public StructItemInfo(int type, String name) {
		this.type = type;
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}
}
