// Stand-in for the AR plug-in server API (this is not the vendor library): who a plug-in is, for its log lines.
package com.zaldetra.arsys.pluginsvr.plugins;

public class ARPluginInfo {
	private final String name;

	public ARPluginInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
