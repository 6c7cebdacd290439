// Stand-in for the AR client API (this is not the vendor library): a workflow action.
package com.zaldetra.arsys.api;

public abstract class Action {
	/**
	 * The action's type number: for an active link set fields 2, push fields 7, open window 10,
	 * call guide 13, service 18; for a filter or escalation set fields 4, push fields 6, call guide
	 * 9, service 12; 0 for any other.
	 */
	public static int getActionType(Action action, boolean activeLink) {
		if (action instanceof SetFieldsAction)
			return activeLink ? 2 : 4;
		if (action instanceof PushFieldsAction)
			return activeLink ? 7 : 6;
		if (action instanceof OpenWindowAction)
			return activeLink ? 10 : 0;
		if (action instanceof CallGuideAction)
			return activeLink ? 13 : 9;
		if (action instanceof ServiceAction)
			return activeLink ? 18 : 12;
		return 0;
	}
}
