// Stand-in for the AR client API (this is not the vendor library): a field and the assignment it receives.
package com.zaldetra.arsys.api;

public class PushFieldsInfo {
	private int fieldId;
	private AssignInfo assignment;

	public AssignInfo getAssignment() {
		return assignment;
	}
}
