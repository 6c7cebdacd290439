// Stand-in for the AR client API (this is not the vendor library): display properties of a field in one view, by property id.
package com.zaldetra.arsys.api;

import java.util.TreeMap;

public class DisplayPropertyMap extends TreeMap<Integer, Value> {
	private static final long serialVersionUID = 1L;
}
