// Stand-in for the AR client API (this is not the vendor library): one side of a comparison, a field id or a value.
package com.zaldetra.arsys.api;

import java.io.Serializable;

public class ArithmeticOrRelationalOperand implements Serializable {
	private static final long serialVersionUID = 1L;
	private OperandType type;
	private int fieldId;
	private Value value;

	private ArithmeticOrRelationalOperand() {
	}

	public ArithmeticOrRelationalOperand(int fieldId) {
		this.type = OperandType.FIELDID;
		this.fieldId = fieldId;
	}

	public ArithmeticOrRelationalOperand(Value value) {
		this.type = OperandType.VALUE;
		this.value = value;
	}

	public OperandType getType() {
		return type;
	}

	/** The field id (an Integer) or the Value. */
	public Object getValue() {
		return type == OperandType.FIELDID ? (Object) fieldId : value;
	}
}
