// Stand-in for the AR client API (this is not the vendor library): the id of one entry a list found.
package com.zaldetra.arsys.api;

public class EntryListInfo {
	private final String entryID;

	EntryListInfo(String entryID) {
		this.entryID = entryID;
	}
}
