// Stand-in for the AR client API (this is not the vendor library): where a table field reads its rows: server, form and qualification ("@" is the current one).
package com.zaldetra.arsys.api;

public class TableFieldLimit extends FieldLimit {
	private static final long serialVersionUID = 1L;
	private String server = "@";
	private String form = "@";
	private String sampleServer;
	private String sampleForm;
	private QualifierInfo qualifier;

	@Override
	public int getDataType() {
		return 33;
	}

	public String getServer() {
		return server;
	}

	public String getForm() {
		return form;
	}

	public String getSampleServer() {
		return sampleServer;
	}

	public String getSampleForm() {
		return sampleForm;
	}

	public QualifierInfo getQualifier() {
		return qualifier;
	}
}
