// Stand-in for the AR client API (this is not the vendor library): one view (VUI) of a form.
package com.zaldetra.arsys.api;

public class View {
	private int vuiId;
	private String name;

	public int getVUIId() {
		return vuiId;
	}

	public String getName() {
		return name;
	}
}
