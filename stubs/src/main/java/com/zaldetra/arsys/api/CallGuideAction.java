// Stand-in for the AR client API (this is not the vendor library): a call guide action with its input and output mappings.
package com.zaldetra.arsys.api;

import java.util.ArrayList;
import java.util.List;

public class CallGuideAction extends Action implements ActiveLinkAction, FilterAction {
	private List<FieldAssignInfo> inputValueFieldPairs = new ArrayList<FieldAssignInfo>();
	private List<FieldAssignInfo> outputValueFieldPairs = new ArrayList<FieldAssignInfo>();

	public List<FieldAssignInfo> getInputValueFieldPairs() {
		return inputValueFieldPairs;
	}

	public List<FieldAssignInfo> getOutputValueFieldPairs() {
		return outputValueFieldPairs;
	}
}
