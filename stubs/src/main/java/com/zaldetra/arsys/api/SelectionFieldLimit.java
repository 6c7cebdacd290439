// Stand-in for the AR client API (this is not the vendor library): the items of a selection field.
package com.zaldetra.arsys.api;

import java.util.ArrayList;
import java.util.List;

public class SelectionFieldLimit extends FieldLimit {
	private static final long serialVersionUID = 1L;
	private List<EnumItem> values = new ArrayList<EnumItem>();

	@Override
	public int getDataType() {
		return DataType.ENUM.toInt();
	}

	public List<EnumItem> getValues() {
		return values;
	}

	/** The number of the item with that name, or null. */
	Integer numberOf(String name) {
		for (EnumItem item : values)
			if (item.getEnumItemName().equals(name))
				return item.getEnumItemNumber();
		return null;
	}
}
