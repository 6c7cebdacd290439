// Stand-in for the AR client API (this is not the vendor library): a selection field. Display property 230 of a view may hold the items' aliases
// in that view, separated by ";" in item order; without it the item names serve as aliases.
package com.zaldetra.arsys.api;

import java.util.List;

public class SelectionField extends Field {
	private static final long serialVersionUID = 1L;
	static final int ALIASES = 230;

	/** The item number, as text, of the item with that alias in the view; null when none has it. */
	public String getEnumValueFromAlias(int viewId, String alias) {
		if (!(getFieldLimit() instanceof SelectionFieldLimit))
			return null;
		List<EnumItem> items = ((SelectionFieldLimit) getFieldLimit()).getValues();
		Value aliases = getDisplayInstance().getProperty(viewId, ALIASES);
		for (int i = 0; i < items.size(); i++) {
			String name = items.get(i).getEnumItemName();
			if (aliases != null && aliases.toString() != null) {
				String[] list = aliases.toString().split(";");
				name = i < list.length ? list[i].trim() : null;
			}
			if (alias.equals(name))
				return Integer.toString(items.get(i).getEnumItemNumber());
		}
		return null;
	}
}
