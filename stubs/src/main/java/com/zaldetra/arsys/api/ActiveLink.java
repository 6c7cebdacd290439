// Stand-in for the AR client API (this is not the vendor library): a workflow object with its action and else lists.
package com.zaldetra.arsys.api;

import java.util.ArrayList;
import java.util.List;

public class ActiveLink {
	private String name;
	private List<ActiveLinkAction> actionList = new ArrayList<ActiveLinkAction>();
	private List<ActiveLinkAction> elseList = new ArrayList<ActiveLinkAction>();

	public String getName() {
		return name;
	}

	public List<ActiveLinkAction> getActionList() {
		return actionList;
	}

	public List<ActiveLinkAction> getElseList() {
		return elseList;
	}
}
