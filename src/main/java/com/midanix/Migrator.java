/*
 * Exposes migration commands to the AR server's filter API: filterAPICall works out which
 * migration server and port to use, reads up to seven arguments as strings, and logs in to that
 * server with a new helper. It then picks a branch by the case-insensitive command name in the
 * first argument. Most commands answer at once with a single string Value. Stage and Deploy first
 * run their checks in the calling thread, then hand the work to PackageExporter or DeployThread
 * through start. Failures are not thrown to the caller; they come back as a message Value in the
 * result list, and terminate logs out whichever helper the connection field last held.
 */
package com.midanix;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.Value;
import com.zaldetra.arsys.pluginsvr.plugins.ARFilterAPIPlugin;
import com.zaldetra.arsys.pluginsvr.plugins.ARPluginContext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Migrator extends ARFilterAPIPlugin {
	/**
	 * Starts as a helper built with the no-argument constructor and is replaced by each
	 * filterAPICall, so terminate only reaches the helper from the most recent call.
	 */
	private ArServerHelper connection = new ArServerHelper();

	@Override
	public void initialize(ARPluginContext context) {
		context.logMessage(0, "A Programming Legacy - Migration Plugin Loaded");
	}

	@Override
	public void terminate(ARPluginContext context) {
		// Logs out only the serverUser of the helper stored last; helpers created by earlier
		// calls, and destination helpers, are not touched here.
		connection.serverUser.logout();
	}

	@Override
	public List filterAPICall(ARPluginContext context, List arguments) {
		String PRODUCT_NAME = "APLMigrator";
		List results = new ArrayList();
		int port = 0;
		String server = "";

		//get migration server
		String migServer = context.getConfigItem("migServer");
		String _port = context.getConfigItem("migPort");
		String localServer = context.getARConfigEntry("Server-Name");
		String localPort = context.getARConfigEntry("TCD-Specific-Port");

		// Whitespace-only values count as unset, so a migServer of "  " still falls through to the
		// local server name.
		if ((migServer != null) && !migServer.trim().equalsIgnoreCase("")) {
			server = migServer.trim();
		}

		if (server.equalsIgnoreCase("")) {
			if ((localServer != null) && !localServer.trim().equalsIgnoreCase("")) {
				server = localServer.trim();
			}
		}

		// With neither name available there is nothing to log in to, so the call stops here before
		// any argument is read.
		if (server.equalsIgnoreCase("")) {
			results.add(new Value("Error getting Migration Server name from config.  Please set plugin variable 'migServer' in the plugin xml file"));
			return results;
		}

		if ((_port != null) && !_port.trim().equalsIgnoreCase("")) {
			port = Integer.parseInt(_port.trim());
		}

		// The local port is used only while port is still 0, so any nonzero migPort wins; if
		// neither setting is present, 0 is passed to the login.
		if ((port == 0) && (localPort != null) && !localPort.equalsIgnoreCase("")) {
			port = Integer.parseInt(localPort);
		}

		//extract arguments
		String function = "";
		String arg1 = "";
		String arg2 = "";
		String arg3 = "";
		String arg4 = "";
		String arg5 = "";
		String arg6 = "";

		// Missing or null arguments stay as empty strings, so the branches below always receive a
		// non-null String for every arg.
		if ((arguments.size() > 0) && (arguments.get(0) != null)) {
			function = ((Value) arguments.get(0)).toString();
		}

		if ((arguments.size() > 1) && (arguments.get(1) != null)) {
			arg1 = ((Value) arguments.get(1)).toString();
		}

		if ((arguments.size() > 2) && (arguments.get(2) != null)) {
			arg2 = ((Value) arguments.get(2)).toString();
		}

		if ((arguments.size() > 3) && (arguments.get(3) != null)) {
			arg3 = ((Value) arguments.get(3)).toString();
		}

		if ((arguments.size() > 4) && (arguments.get(4) != null)) {
			arg4 = ((Value) arguments.get(4)).toString();
		}

		if ((arguments.size() > 5) && (arguments.get(5) != null)) {
			arg5 = ((Value) arguments.get(5)).toString();
		}

		if ((arguments.size() > 6) && (arguments.get(6) != null)) {
			arg6 = ((Value) arguments.get(6)).toString();
		}
		// Each call logs in on its own helper, since calls may run at once; the field keeps the
		// latest for terminate.
		ArServerHelper connection = new ArServerHelper(context);
		this.connection = connection;
		// The helper reports a failed login as a string starting with "Error" rather than by
		// throwing, and that string is returned to the caller unchanged.
		String verifyResult = connection.loginPluginUser(server, port);

		if (verifyResult.startsWith("Error")) {
			results.add(new Value(verifyResult));
			return results;
		}

		if (function.equalsIgnoreCase("GetVersion")) {
			String version = "0.3.0"; //major, minor, revision
			results.add(new Value(version));
		} else if (function.equalsIgnoreCase("SetKey")) {
			String newKey = arg1;
			String key = "";
			String result = "";
			LicenseKeyValidator validator = new LicenseKeyValidator();
			// The license is tied to this server's host id, which is passed to validate together
			// with the product name and the proposed key.
			key = connection.getServerHostId();

			String validateResult = validator.validate(PRODUCT_NAME, 0.0F,
					key, newKey, true);

			// Any result other than "valid" is returned verbatim as the reply; otherwise the key
			// is stored under licenseKey and the reply is "Success".
			if (!validateResult.equalsIgnoreCase("valid") && (newKey != null)) {
				result = validateResult;
			} else {
				context.setConfigItem("licenseKey", newKey);
				result = "Success";
			}

			if (result.equalsIgnoreCase("Success")) {
				context.setConfigItem("licenseKey", arg1);
			}

			results.add(new Value(result));
		} else if (function.equalsIgnoreCase("GetKey")) {
			String key = context.getConfigItem("licenseKey");
			results.add(new Value(key));
		} else if (function.equalsIgnoreCase("GetKeyDetails")) {
			String newKey = arg1;
			LicenseKeyValidator validator = new LicenseKeyValidator();
			// The six values below sit at fixed positions: product name, an empty Value, key
			// version, host id, expiration date and beta flag.
			results = new ArrayList();

			String validateResult = validator.parseKey(newKey);

			if (validateResult.equalsIgnoreCase("valid")) {
				results.add(new Value(validator.productName));
				results.add(new Value());
				results.add(new Value(validator.keyVersion));
				results.add(new Value(validator.hostId));
				results.add(new Value(validator.expirationDate));
				results.add(new Value(validator.betaFlag));
			} else {
				results.add(new Value("Invalid Key"));
			}
		} else if (function.equalsIgnoreCase("SetFileLocation")) {
			context.setConfigItem("tmpFileLocation", arg1);
			results.add(new Value("Success"));
		} else if (function.equalsIgnoreCase("GetFileLocation")) {
			String fileLocation = context.getConfigItem("tmpFileLocation");
			results.add(new Value(fileLocation));
		} else if (function.equalsIgnoreCase("EncryptPW")) {
			// Encryption goes through the plugin's own login on the migration server.
			PasswordDecrypter decrypter = new PasswordDecrypter(connection);
			String plainPassword = arg1;

			try {
				String encryptedPassword = decrypter.encryptPassword(plainPassword);
				results.add(new Value(encryptedPassword));
			} catch (ARException e) {
				results.add(new Value("Error encrypting Environment password: " + e.getMessage()));
				return results;
			}
		} else if (function.equalsIgnoreCase("Stage")) {
			//make sure we can write to file directory before starting stage operation
			String tmpFileResult = verifyTempFileWritable(context);

			if (!tmpFileResult.equalsIgnoreCase("Success")) {
				results.add(new Value(tmpFileResult));
				return results;
			}
			String environmentGuid = arg1;
			String objectType = arg2;
			String objectName = arg3;
			String subObjectName = arg4;
			String packageId = arg5;
			String notifyRecipient = arg6;
			// A valid environment entry has exactly five values: server, user, encrypted password,
			// port and authentication; any other size means element 0 holds an error message,
			// which is returned.
			List environmentValues = connection.getEnvironmentEntry(environmentGuid);

			if (environmentValues.size() != 5) {
				results.add(new Value(((Value) environmentValues.get(0)).toString()));
				return results;
			}

			String serverName = ((Value) environmentValues.get(0)).toString();
			String username = ((Value) environmentValues.get(1)).toString();
			String encryptedPassword = ((Value) environmentValues.get(2)).toString();
			_port = ((Value) environmentValues.get(3)).toString();
			String authentication = ((Value) environmentValues.get(4)).toString();
			int depPort = 0;

			if (_port != null) {
				depPort = Integer.parseInt(_port);
			}

			String password = "";

			if (encryptedPassword != null) {
				PasswordDecrypter decrypter = new PasswordDecrypter(connection);

				try {
					// The stored password is decrypted through the migration server connection,
					// and only then can the target environment be logged in to.
					password = decrypter.decryptPassword(encryptedPassword);
				} catch (ARException e) {
					results.add(new Value("Error getting Environment password: " + e.getMessage()));
					return results;
				}
			}
			ArServerHelper destCon = new ArServerHelper(context);
			// Logs in to the target environment with its stored credentials and impersonates the
			// user who fired the filter, so the work there runs as that user.
			String stageResult = destCon.loginAndImpersonate(serverName, username, password, authentication, depPort, context.getUser());

			if (stageResult.startsWith("Error")) {
				results.add(new Value(stageResult));
				return results;
			}
			stageResult = destCon.verifyObjectExists(objectType, objectName, subObjectName);

			// An empty string means the object exists on the target; any other text is an error
			// message and is passed back as is.
			if (!stageResult.equals("")) {
				results.add(new Value(stageResult));
				return results;
			}
			PackageExporter transfer = new PackageExporter(connection, destCon, context.getConfigItem("tmpFileLocation"), environmentGuid, packageId, notifyRecipient, objectType, objectName, subObjectName, true);
			transfer.start();
			// The reply only confirms that the export was started with start; it does not report
			// the export's outcome.
			results.add(new Value("Command Sent"));
		} else if (function.equalsIgnoreCase("Deploy")) {
			//check to make sure tempFileLocation is writable
			String tmpFileResult = verifyTempFileWritable(context);

			if (!tmpFileResult.equalsIgnoreCase("Success")) {
				results.add(new Value(tmpFileResult));
				return results;
			}
			// Deploy needs a stored licenseKey that validates against the host id; with no key the
			// default message below is used, giving "Unable to Deploy: No License Key is present,
			// ...".
			boolean validLicense = false; //check license validity
			String licenseResult = "No License Key is present, must have valid license key to deploy";
			String key = context.getConfigItem("licenseKey");

			if ((key != null) && !key.equalsIgnoreCase("")) {
				String arServerHostID = connection.getServerHostId();

				LicenseKeyValidator validator = new LicenseKeyValidator();
				licenseResult = validator.validate(PRODUCT_NAME, 0.0F, arServerHostID, key, true);

				if (licenseResult.equalsIgnoreCase("valid")) {
					validLicense = true;
				}
			}

			if (!validLicense) {
				results.add(new Value("Unable to Deploy: " + licenseResult));
				return results;
			}
			// Seconds since the epoch, used only to log how long preparation took; for example,
			// 1000 here and 1004 at the end logs "took 4 second(s)".
			int startTime = (int) (System.currentTimeMillis() / 1000L);
			String packageGuid = arg1;
			String notifyRecipient = arg2;
			String environmentGuid = arg3;
			String verifyResult2 = "";
			ArServerHelper destCon = new ArServerHelper(context);
			// This second helper logs in as the plugin user on the same migration server, not on
			// the target; the target credentials are passed on to DeployThread.
			verifyResult2 = destCon.loginPluginUser(server, port);

			if (verifyResult2.startsWith("Error")) {
				results.add(new Value(verifyResult2));
				return results;
			}
			boolean deployApplication = false;
			boolean deployApplicationForms = false;
			boolean deployOverlays = false;
			boolean deployApplicationWorkflow = false;
			boolean deployPermissions = false;
			int runIfType = 0;

			// The package entry must hold six values; the first five are deploy switches and the
			// sixth is the run-if type.
			List packageValues = destCon.getPackageEntry(packageGuid);

			if (packageValues.size() != 6) {
				verifyResult2 = ((Value) packageValues.get(0)).toString();
				results.add(new Value("Error getting deploy values: " + verifyResult2));
				return results;
			}
			Value tmpValue = (Value) packageValues.get(0);

			// A switch is on only when its value is an ENUM equal to 0; an ENUM of 1, a null or a
			// non-ENUM value leaves it false.
			if ((tmpValue != null) && (tmpValue.getDataType() == DataType.ENUM) && (tmpValue.getIntValue() == 0)) {
				deployApplication = true;
			}

			tmpValue = (Value) packageValues.get(1);

			if ((tmpValue != null) && (tmpValue.getDataType() == DataType.ENUM) && (tmpValue.getIntValue() == 0)) {
				deployApplicationForms = true;
			}

			tmpValue = (Value) packageValues.get(2);

			if ((tmpValue != null) && (tmpValue.getDataType() == DataType.ENUM) && (tmpValue.getIntValue() == 0)) {
				deployOverlays = true;
			}

			tmpValue = (Value) packageValues.get(3);

			if ((tmpValue != null) && (tmpValue.getDataType() == DataType.ENUM) && (tmpValue.getIntValue() == 0)) {
				deployApplicationWorkflow = true;
			}

			tmpValue = (Value) packageValues.get(4);

			if ((tmpValue != null) && (tmpValue.getDataType() == DataType.ENUM) && (tmpValue.getIntValue() == 0)) {
				deployPermissions = true;
			}

			tmpValue = (Value) packageValues.get(5);

			// The sixth value is copied as its raw enum number, and runIfType stays 0 when the
			// value is missing or not an ENUM.
			if ((tmpValue != null) && (tmpValue.getDataType() == DataType.ENUM)) {
				runIfType = tmpValue.getIntValue();
			}
			packageValues = destCon.getEnvironmentEntry(environmentGuid);

			if (packageValues.size() != 5) {
				verifyResult2 = ((Value) packageValues.get(0)).toString();
				results.add(new Value("Error getting deploy values: " + verifyResult2));
				return results;
			}
			String serverName = ((Value) packageValues.get(0)).toString();
			String username = ((Value) packageValues.get(1)).toString();
			String encryptedPassword = ((Value) packageValues.get(2)).toString();
			_port = ((Value) packageValues.get(3)).toString();
			String authentication = ((Value) packageValues.get(4)).toString();
			int depPort = 0;

			if (_port != null) {
				depPort = Integer.parseInt(_port);
			}

			String password = "";

			if (encryptedPassword != null) {
				// Unlike Stage, decryption here goes through destCon, the second plugin-user
				// login.
				PasswordDecrypter decrypter = new PasswordDecrypter(destCon);

				try {
					password = decrypter.decryptPassword(encryptedPassword);
				} catch (ARException e) {
					results.add(new Value("Error getting environment password: " + e.getMessage()));
					return results;
				}
			}
			// A list of lists: the Application objects first, then the Form objects, written
			// together to one definition file.
			List longObjects = new ArrayList();
			List appForms = destCon.getPackageObjects(packageGuid, "Application");
			longObjects.add(appForms);
			appForms = destCon.getPackageObjects(packageGuid, "Form");
			longObjects.add(appForms);
			// For example, a location of /tmp with package P1 and environment E1 gives
			// /tmp/P1-E1AppForm.def on a Unix-style separator.
			String tmpFile = context.getConfigItem("tmpFileLocation") + File.separator + packageGuid + "-" + environmentGuid + "AppForm.def";
			verifyResult2 = destCon.writePackageBlobs(tmpFile, longObjects);

			if (verifyResult2.startsWith("Error")) {
				results.add(new Value(verifyResult2));
				return results;
			}

			// A "Skip" reply leaves tmpFile empty, so DeployThread receives "" instead of a path.
			if (verifyResult2.equalsIgnoreCase("Skip")) {
				tmpFile = "";
			}
			// Field objects are not written to a file here; the list is passed straight to
			// DeployThread.
			List fields = new ArrayList();
			appForms = destCon.getPackageObjects(packageGuid, "Field");
			fields.add(appForms);
			// Nine workflow-related object types are collected, in this order, into one list for
			// the Workflow.def file.
			List workflowObjects = new ArrayList();
			appForms = destCon.getPackageObjects(packageGuid, "Active Link");
			workflowObjects.add(appForms);
			appForms = destCon.getPackageObjects(packageGuid, "Active Link Guide");
			workflowObjects.add(appForms);
			appForms = destCon.getPackageObjects(packageGuid, "Escalation");
			workflowObjects.add(appForms);
			appForms = destCon.getPackageObjects(packageGuid, "Filter");
			workflowObjects.add(appForms);
			appForms = destCon.getPackageObjects(packageGuid, "Filter Guide");
			workflowObjects.add(appForms);
			appForms = destCon.getPackageObjects(packageGuid, "Image");
			workflowObjects.add(appForms);
			appForms = destCon.getPackageObjects(packageGuid, "Menu");
			workflowObjects.add(appForms);
			appForms = destCon.getPackageObjects(packageGuid, "Packing List");
			workflowObjects.add(appForms);
			appForms = destCon.getPackageObjects(packageGuid, "Web Service");
			workflowObjects.add(appForms);
			String workflowFile = context.getConfigItem("tmpFileLocation") + File.separator + packageGuid + "-" + environmentGuid + "Workflow.def";

			verifyResult2 = destCon.writePackageBlobs(workflowFile, workflowObjects);

			if (verifyResult2.startsWith("Error")) {
				results.add(new Value(verifyResult2));
				return results;
			}

			if (verifyResult2.equalsIgnoreCase("Skip")) {
				workflowFile = "";
			}
			int endTime = (int) (System.currentTimeMillis() / 1000L);
			context.logMessage(0, "Preparing Deploy took " + (endTime - startTime) + " second(s)");
			// The thread receives the target credentials, the two file paths (empty when skipped),
			// the field list, the five switches and runIfType.
			DeployThread deploy = new DeployThread(serverName, username, password,
					depPort, authentication,
					tmpFile, fields,
					workflowFile, notifyRecipient, deployApplication,
					deployApplicationForms, deployOverlays,
					deployApplicationWorkflow, deployPermissions, runIfType);

			deploy.start();
			results.add(new Value("Command Sent"));
		}
		return results;
	}

	/**
	 * Returns "Success" only when a test file in tmpFileLocation is writable after createNewFile.
	 * An unwritable existing file yields "", which both callers treat as a failure, and an
	 * IOException yields the permissions message. The test file is deleted in either non-exception
	 * case.
	 */
	private static String verifyTempFileWritable(ARPluginContext context) {
		String result = "";
		String tmpFileLocation = context.getConfigItem("tmpFileLocation");
		File file = new File(tmpFileLocation + File.separator + "APLMigration.testfile");

		try {
			file.createNewFile();

			if (file.canWrite()) {
				result = "Success";
			}
			file.delete();
		} catch (IOException e) {
			result = "Error writing to temporary file location, please verify write permissions.";
		}
		return result;
	}
}
