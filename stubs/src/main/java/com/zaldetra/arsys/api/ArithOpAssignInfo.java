// Stand-in for the AR client API (this is not the vendor library): an arithmetic operation in an assignment.
package com.zaldetra.arsys.api;

public class ArithOpAssignInfo {
	private int operation;
	private AssignInfo operandLeft;
	private AssignInfo operandRight;

	public AssignInfo getOperandLeft() {
		return operandLeft;
	}

	public AssignInfo getOperandRight() {
		return operandRight;
	}
}
