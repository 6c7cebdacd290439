// Stand-in for the AR client API (this is not the vendor library): what a call that reads Menu objects retrieves.
package com.zaldetra.arsys.api;

public class MenuCriteria extends ObjectCriteria {
	private boolean retrieveAll;

	public void setRetrieveAll(boolean retrieveAll) {
		this.retrieveAll = retrieveAll;
	}
}
