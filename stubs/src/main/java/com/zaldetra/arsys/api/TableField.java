// Stand-in for the AR client API (this is not the vendor library): a field of that kind; its limit says more.
package com.zaldetra.arsys.api;

public class TableField extends Field {
	private static final long serialVersionUID = 1L;
}
