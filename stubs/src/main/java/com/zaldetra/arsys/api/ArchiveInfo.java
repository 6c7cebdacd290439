// Stand-in for the AR client API (this is not the vendor library): a form's archive settings.
package com.zaldetra.arsys.api;

public class ArchiveInfo {
	private String archiveFrom = "";

	public String getArchiveFrom() {
		return archiveFrom;
	}
}
