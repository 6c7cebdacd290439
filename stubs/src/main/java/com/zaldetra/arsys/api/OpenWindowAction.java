// Stand-in for the AR client API (this is not the vendor library): an open window action with its input and output mappings.
package com.zaldetra.arsys.api;

import java.util.ArrayList;
import java.util.List;

public class OpenWindowAction extends Action implements ActiveLinkAction {
	private List<FieldAssignInfo> inputValueFieldPairs = new ArrayList<FieldAssignInfo>();
	private List<FieldAssignInfo> outputValueFieldPairs = new ArrayList<FieldAssignInfo>();

	public List<FieldAssignInfo> getInputValueFieldPairs() {
		return inputValueFieldPairs;
	}

	public List<FieldAssignInfo> getOutputValueFieldPairs() {
		return outputValueFieldPairs;
	}
}
