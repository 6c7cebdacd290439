// Stand-in for the AR client API (this is not the vendor library): a character menu, known by its name.
package com.zaldetra.arsys.api;

public class Menu {
	private String name;
}
