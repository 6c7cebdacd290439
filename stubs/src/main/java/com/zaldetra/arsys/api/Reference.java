// Stand-in for the AR client API (this is not the vendor library): one reference of a container: the object's name and reference type
// (2 form, 3 filter, 4 escalation, 5 active link, 6 container, 7 menu, 8 image, or above 32768 a
// container kind).
package com.zaldetra.arsys.api;

import java.io.Serializable;

public class Reference implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private int type;

	public String getName() {
		return name;
	}

	public ReferenceType getReferenceType() {
		return new ReferenceType(type);
	}
}
