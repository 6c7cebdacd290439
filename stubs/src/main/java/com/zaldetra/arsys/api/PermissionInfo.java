// Stand-in for the AR client API (this is not the vendor library): one permission of a field, 0 none, 1 view, 2 change.
package com.zaldetra.arsys.api;

import java.io.Serializable;

public class PermissionInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int groupID;
	private int permissionValue;

	public int getGroupID() {
		return groupID;
	}

	public int getPermissionValue() {
		return permissionValue;
	}
}
