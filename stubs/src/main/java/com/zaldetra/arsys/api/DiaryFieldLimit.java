// Stand-in for the AR client API (this is not the vendor library): limits of a diary field.
package com.zaldetra.arsys.api;

public class DiaryFieldLimit extends FieldLimit {
	private static final long serialVersionUID = 1L;
	private int fullTextOption;

	@Override
	public int getDataType() {
		return DataType.DIARY.toInt();
	}

	public int getFullTextOption() {
		return fullTextOption;
	}

	public void setFullTextOption(int fullTextOption) {
		this.fullTextOption = fullTextOption;
	}
}
