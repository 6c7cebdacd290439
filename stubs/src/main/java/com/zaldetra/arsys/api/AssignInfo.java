// Stand-in for the AR client API (this is not the vendor library): what an assignment computes: a value, a field, an arithmetic operation, a
// function call or a filter API call. Its type follows from the part it holds: 1 value, 2 field,
// 4 arithmetic, 5 function, 8 filter API.
package com.zaldetra.arsys.api;

public class AssignInfo {
	private Value value;
	private Integer fieldId;
	private ArithOpAssignInfo arithOp;
	private FunctionAssignInfo function;
	private AssignFilterApiInfo filterApi;

	public int getAssignType() {
		if (function != null)
			return 5;
		if (arithOp != null)
			return 4;
		if (filterApi != null)
			return 8;
		if (fieldId != null)
			return 2;
		return 1;
	}

	public FunctionAssignInfo getFunction() {
		return function;
	}

	public ArithOpAssignInfo getArithOp() {
		return arithOp;
	}

	public AssignFilterApiInfo getFilterApi() {
		return filterApi;
	}
}
