// Stand-in for the AR client API (this is not the vendor library): a container (type 1 guide, 2 application, 3 packing list, 4 filter guide,
// 5 web service) and the objects it references.
package com.zaldetra.arsys.api;

import java.util.ArrayList;
import java.util.List;

public class Container {
	private String name;
	private int type = 3;
	private List<Reference> references = new ArrayList<Reference>();

	public int getType() {
		return type;
	}

	public List<Reference> getReferences() {
		return references;
	}
}
