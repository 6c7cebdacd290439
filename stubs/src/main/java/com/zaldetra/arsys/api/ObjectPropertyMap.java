// Stand-in for the AR client API (this is not the vendor library): properties of an object by property id.
package com.zaldetra.arsys.api;

import java.util.TreeMap;

public class ObjectPropertyMap extends TreeMap<Integer, Value> {
	private static final long serialVersionUID = 1L;
}
