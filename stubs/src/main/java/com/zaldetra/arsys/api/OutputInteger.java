// Stand-in for the AR client API (this is not the vendor library): an integer a call hands back.
package com.zaldetra.arsys.api;

public class OutputInteger {
	private int value;

	public void setValue(int value) {
		this.value = value;
	}
}
