// Stand-in for the AR utility library (this is not the vendor library). The stand-in keeps the
// application service password unencrypted in its configuration, so this hands the value back as is.
package com.zaldetra.arsys.util;

public class ARUtilEgcp {
	public String GCEUtilApp(String value) {
		return value;
	}
}
