// Stand-in for the AR client API (this is not the vendor library): the type of a container reference.
package com.zaldetra.arsys.api;

public class ReferenceType {
	private final int type;

	ReferenceType(int type) {
		this.type = type;
	}

	public int toInt() {
		return type;
	}
}
