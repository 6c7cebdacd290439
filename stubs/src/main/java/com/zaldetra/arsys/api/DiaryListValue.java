// Stand-in for the AR client API (this is not the vendor library): text to append to a diary field.
package com.zaldetra.arsys.api;

import java.io.Serializable;

public class DiaryListValue implements Serializable {
	private static final long serialVersionUID = 1L;
	private String appendedText = "";

	public void setAppendedText(String text) {
		this.appendedText = text;
	}

	@Override
	public String toString() {
		return appendedText;
	}
}
