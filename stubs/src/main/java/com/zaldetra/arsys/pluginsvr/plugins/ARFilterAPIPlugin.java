// Stand-in for the AR plug-in server API (this is not the vendor library): the base class of a
// filter API plug-in, whose filterAPICall the server makes with the workflow's values.
package com.zaldetra.arsys.pluginsvr.plugins;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.Value;

import java.util.List;

public abstract class ARFilterAPIPlugin {
	public void initialize(ARPluginContext context) throws ARException {
	}

	public void onEvent(ARPluginContext context, int eventId) throws ARException {
	}

	public void terminate(ARPluginContext context) throws ARException {
	}

	public abstract List<Value> filterAPICall(ARPluginContext context, List<Value> arguments) throws ARException;
}
