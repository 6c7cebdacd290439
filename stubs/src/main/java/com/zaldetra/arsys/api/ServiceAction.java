// Stand-in for the AR client API (this is not the vendor library): a service action with its input and output mappings.
package com.zaldetra.arsys.api;

import java.util.ArrayList;
import java.util.List;

public class ServiceAction extends Action implements ActiveLinkAction, FilterAction {
	private List<FieldAssignInfo> inputFieldMapping = new ArrayList<FieldAssignInfo>();
	private List<FieldAssignInfo> outputFieldMapping = new ArrayList<FieldAssignInfo>();

	public List<FieldAssignInfo> getInputFieldMapping() {
		return inputFieldMapping;
	}

	public List<FieldAssignInfo> getOutputFieldMapping() {
		return outputFieldMapping;
	}
}
