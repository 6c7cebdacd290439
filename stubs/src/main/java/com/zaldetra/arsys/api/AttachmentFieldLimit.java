// Stand-in for the AR client API (this is not the vendor library): limits of an attachment field.
package com.zaldetra.arsys.api;

public class AttachmentFieldLimit extends FieldLimit {
	private static final long serialVersionUID = 1L;
	private int maxSize;
	private int fullTextOption;

	@Override
	public int getDataType() {
		return DataType.ATTACHMENT.toInt();
	}

	public int getMaxSize() {
		return maxSize;
	}

	public int getFullTextOption() {
		return fullTextOption;
	}

	public void setFullTextOption(int fullTextOption) {
		this.fullTextOption = fullTextOption;
	}
}
