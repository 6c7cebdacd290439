package com.midanix;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.Value;
import com.zaldetra.arsys.pluginsvr.plugins.ARFilterAPIPlugin;
import com.zaldetra.arsys.pluginsvr.plugins.ARPluginContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter API plugin that applies a queued update in its own connection. Its settings come from the
 * plugin config items of the same names and are read by SetEntries; each call starts one SetEntries
 * thread for the GUID given as the first argument.
 */
public class TransactionIsolationPlugin extends ARFilterAPIPlugin {

	static String RASHash;
	static String serverName;
	static int tcpPort;
	static String userName;
	static String userPass;
	static int timeout;
	static int rpcQueue;
	static boolean impersonateUser;
	static String queryForm;
	static String fieldsForm;
	static int retryCount;

	@Override
	public void initialize(ARPluginContext context) {
		RASHash = context.getConfigItem("RASHash");
		serverName = context.getConfigItem("serverName");
		tcpPort = intItem(context, "tcpPort");
		userName = context.getConfigItem("userName");
		userPass = context.getConfigItem("userPass");
		timeout = intItem(context, "timeout");
		rpcQueue = intItem(context, "rpcQueue");
		impersonateUser = "true".equalsIgnoreCase(context.getConfigItem("impersonateUser"));
		queryForm = context.getConfigItem("queryForm");
		fieldsForm = context.getConfigItem("fieldsForm");
		retryCount = intItem(context, "retryCount");
	}

	private static int intItem(ARPluginContext context, String name) {
		String configValue = context.getConfigItem(name);
		if ((configValue != null) && (!configValue.isEmpty())) {
			return Integer.parseInt(configValue.trim());
		}
		return 0;
	}

	@Override
	public List<Value> filterAPICall(ARPluginContext context, List<Value> inValueList) throws ARException {
		new SetEntries(context, inValueList.get(0).toString()).start();
		return new ArrayList<Value>();
	}
}
