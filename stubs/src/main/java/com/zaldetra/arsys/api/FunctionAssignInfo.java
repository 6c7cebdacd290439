// Stand-in for the AR client API (this is not the vendor library): a function call in an assignment, by function code, with its parameters.
package com.zaldetra.arsys.api;

import java.util.ArrayList;
import java.util.List;

public class FunctionAssignInfo {
	private int functionCode;
	private List<AssignInfo> parameterList = new ArrayList<AssignInfo>();

	public int getFunctionCode() {
		return functionCode;
	}

	public List<AssignInfo> getParameterList() {
		return parameterList;
	}
}
