// Stand-in for the AR client API (this is not the vendor library): which properties a call retrieves; the stand-in always returns all of them.
package com.zaldetra.arsys.api;

public abstract class ObjectCriteria {
	public static final int NAME = 1;
	private int propertiesToRetrieve;

	public void setPropertiesToRetrieve(int propertiesToRetrieve) {
		this.propertiesToRetrieve = propertiesToRetrieve;
	}
}
