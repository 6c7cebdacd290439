// Stand-in for the AR client API (this is not the vendor library): a qualification tree, operation
// 1 AND, 2 OR, 3 NOT (of the left operand), 4 a comparison.
package com.zaldetra.arsys.api;

import java.io.Serializable;

public class QualifierInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int operation;
	private QualifierInfo leftOperand;
	private QualifierInfo rightOperand;
	private RelationalOperationInfo relationalOperationInfo;

	public QualifierInfo() {
	}

	public QualifierInfo(int operation, QualifierInfo leftOperand, QualifierInfo rightOperand) {
		this.operation = operation;
		this.leftOperand = leftOperand;
		this.rightOperand = rightOperand;
	}

	public QualifierInfo(RelationalOperationInfo relationalOperationInfo) {
		this.operation = 4;
		this.relationalOperationInfo = relationalOperationInfo;
	}

	public int getOperation() {
		return operation;
	}

	public QualifierInfo getLeftOperand() {
		return leftOperand;
	}

	public QualifierInfo getRightOperand() {
		return rightOperand;
	}

	public RelationalOperationInfo getRelationalOperationInfo() {
		return relationalOperationInfo;
	}
}
