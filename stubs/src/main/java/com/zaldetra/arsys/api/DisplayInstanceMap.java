// Stand-in for the AR client API (this is not the vendor library): a field's display properties per view id.
package com.zaldetra.arsys.api;

import java.util.TreeMap;

public class DisplayInstanceMap extends TreeMap<Integer, DisplayPropertyMap> {
	private static final long serialVersionUID = 1L;

	/** The property in that view, or null where the field is not in the view. */
	public Value getProperty(int viewId, int propertyId) {
		DisplayPropertyMap properties = get(viewId);
		return properties == null ? null : properties.get(propertyId);
	}
}
