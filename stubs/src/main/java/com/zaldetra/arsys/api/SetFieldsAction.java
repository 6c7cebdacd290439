// Stand-in for the AR client API (this is not the vendor library): a set fields action.
package com.zaldetra.arsys.api;

import java.util.ArrayList;
import java.util.List;

public class SetFieldsAction extends Action implements ActiveLinkAction, FilterAction {
	private List<FieldAssignInfo> setFieldsList = new ArrayList<FieldAssignInfo>();

	public List<FieldAssignInfo> getSetFieldsList() {
		return setFieldsList;
	}
}
