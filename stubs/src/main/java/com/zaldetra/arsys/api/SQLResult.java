// Stand-in for the AR client API (this is not the vendor library): the rows a SQL query returned.
package com.zaldetra.arsys.api;

import java.util.List;

public class SQLResult {
	private final List<List<Value>> contents;

	SQLResult(List<List<Value>> contents) {
		this.contents = contents;
	}

	public List<List<Value>> getContents() {
		return contents;
	}

	public int getTotalNumberOfMatches() {
		return contents.size();
	}
}
