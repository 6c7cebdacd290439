// Stand-in for the AR client API (this is not the vendor library): what a call that reads Form objects retrieves.
package com.zaldetra.arsys.api;

public class FormCriteria extends ObjectCriteria {
	public static final int SCHEMA_TYPE = 2;
	public static final int ARCHIVE_INFO = 4;
	public static final int AUDIT_INFO = 8;
	public static final int PROPERTY_LIST = 16;
}
