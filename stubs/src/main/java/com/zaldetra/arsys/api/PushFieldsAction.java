// Stand-in for the AR client API (this is not the vendor library): a push fields action.
package com.zaldetra.arsys.api;

import java.util.ArrayList;
import java.util.List;

public class PushFieldsAction extends Action implements ActiveLinkAction, FilterAction {
	private List<PushFieldsInfo> pushFieldsList = new ArrayList<PushFieldsInfo>();

	public List<PushFieldsInfo> getPushFieldsList() {
		return pushFieldsList;
	}
}
