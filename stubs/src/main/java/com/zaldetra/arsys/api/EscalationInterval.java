// Stand-in for the AR client API (this is not the vendor library): an escalation that runs every so many seconds.
package com.zaldetra.arsys.api;

public class EscalationInterval extends EscalationTimeCriteria {
	private long value;

	public long getValue() {
		return value;
	}
}
