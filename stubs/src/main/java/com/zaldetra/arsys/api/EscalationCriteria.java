// Stand-in for the AR client API (this is not the vendor library): what a call that reads Escalation objects retrieves.
package com.zaldetra.arsys.api;

public class EscalationCriteria extends ObjectCriteria {
	public static final int ACTION_LIST = 2;
	public static final int ELSE_LIST = 4;
}
