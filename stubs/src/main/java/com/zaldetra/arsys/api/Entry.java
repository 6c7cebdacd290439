// Stand-in for the AR client API (this is not the vendor library): one entry, its values by field id.
// In a state file an entry is a map of field id to value; field 1 holds its entry id.
package com.zaldetra.arsys.api;

import java.util.TreeMap;

public class Entry extends TreeMap<Integer, Value> {
	private static final long serialVersionUID = 1L;
	private String entryId;

	public Entry() {
	}

	public String getEntryId() {
		if (entryId == null && get(1) != null)
			return get(1).toString();
		return entryId;
	}

	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}
}
