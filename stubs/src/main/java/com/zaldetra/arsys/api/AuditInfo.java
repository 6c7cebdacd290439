// Stand-in for the AR client API (this is not the vendor library): a form's audit settings.
package com.zaldetra.arsys.api;

public class AuditInfo {
	private String auditFrom = "";
	private boolean enable;

	public String getAuditFrom() {
		return auditFrom;
	}

	public boolean isEnable() {
		return enable;
	}
}
