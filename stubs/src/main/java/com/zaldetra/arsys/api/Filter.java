// Stand-in for the AR client API (this is not the vendor library): a workflow object with its action and else lists.
package com.zaldetra.arsys.api;

import java.util.ArrayList;
import java.util.List;

public class Filter {
	private String name;
	private List<FilterAction> actionList = new ArrayList<FilterAction>();
	private List<FilterAction> elseList = new ArrayList<FilterAction>();

	public String getName() {
		return name;
	}

	public List<FilterAction> getActionList() {
		return actionList;
	}

	public List<FilterAction> getElseList() {
		return elseList;
	}
}
