// Stand-in for the AR client API (this is not the vendor library): what a call that reads Field objects retrieves.
package com.zaldetra.arsys.api;

public class FieldCriteria extends ObjectCriteria {
	public static final int DATATYPE = 2;
	public static final int DISPLAY_INSTANCE_LIST = 4;
	public static final int DEFAULT_CRITERIA = 255;
}
