// Stand-in for the AR client API (this is not the vendor library): what a qualification operand holds.
package com.zaldetra.arsys.api;

public enum OperandType {
	FIELDID, VALUE
}
