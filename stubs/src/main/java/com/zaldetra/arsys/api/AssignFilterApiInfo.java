// Stand-in for the AR client API (this is not the vendor library): a filter API call in an assignment, with its input values.
package com.zaldetra.arsys.api;

import java.util.ArrayList;
import java.util.List;

public class AssignFilterApiInfo {
	private String pluginName;
	private List<AssignInfo> inputValues = new ArrayList<AssignInfo>();

	public List<AssignInfo> getInputValues() {
		return inputValues;
	}
}
