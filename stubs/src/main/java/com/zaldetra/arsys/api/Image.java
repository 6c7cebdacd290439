// Stand-in for the AR client API (this is not the vendor library): an image, known by its name.
package com.zaldetra.arsys.api;

public class Image {
	private String name;
}
