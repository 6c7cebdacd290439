// Stand-in for the AR client API (this is not the vendor library): an escalation. Property 60024 holds its pool.
package com.zaldetra.arsys.api;

import java.util.ArrayList;
import java.util.List;

public class Escalation {
	private String name;
	private boolean enable = true;
	private EscalationTimeCriteria escalationTm;
	private ObjectPropertyMap properties = new ObjectPropertyMap();
	private List<FilterAction> actionList = new ArrayList<FilterAction>();
	private List<FilterAction> elseList = new ArrayList<FilterAction>();

	public String getName() {
		return name;
	}

	public boolean isEnable() {
		return enable;
	}

	public EscalationTimeCriteria getEscalationTm() {
		return escalationTm;
	}

	public ObjectPropertyMap getProperties() {
		return properties;
	}

	public List<FilterAction> getActionList() {
		return actionList;
	}

	public List<FilterAction> getElseList() {
		return elseList;
	}
}
