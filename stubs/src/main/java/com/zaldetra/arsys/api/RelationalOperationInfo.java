// Stand-in for the AR client API (this is not the vendor library): a comparison, operation
// 1 =, 2 >, 3 >=, 4 <, 5 <=, 6 !=, 7 LIKE.
package com.zaldetra.arsys.api;

import java.io.Serializable;

public class RelationalOperationInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int operation;
	private ArithmeticOrRelationalOperand leftOperand;
	private ArithmeticOrRelationalOperand rightOperand;

	private RelationalOperationInfo() {
	}

	public RelationalOperationInfo(int operation, ArithmeticOrRelationalOperand leftOperand,
			ArithmeticOrRelationalOperand rightOperand) {
		this.operation = operation;
		this.leftOperand = leftOperand;
		this.rightOperand = rightOperand;
	}

	public int getOperation() {
		return operation;
	}

	public ArithmeticOrRelationalOperand getLeftOperand() {
		return leftOperand;
	}

	public ArithmeticOrRelationalOperand getRightOperand() {
		return rightOperand;
	}
}
