/*
 * Runs the Migrator plug-in's filter API calls, mostly in a separate plug-in host process, against
 * JSON-file demo servers in a temporary folder, then reads those files back to check what each
 * call wrote. setUp builds the servers folder and a properties file naming server demo and the
 * def-file folder. call() puts the plug-in class, config path and user in front of each command
 * and requires exit code 0. Three tests instead drive Migrator, ArServerHelper, PackageExporter
 * and DeployThread inside the test JVM, after pointing the arserver.dir property at the servers
 * folder; restoreServerDir resets that property after every test.
 */
package com.midanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.Value;
import com.zaldetra.arsys.pluginsvr.plugins.ARPluginContext;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Migrator filter plug-in as the plug-in server calls it, and the deploy that lies behind its licence check. */
public class MigratorTest {
	/**
	 * Each test gets a fresh root, so server files, def output and config changes from one test
	 * never reach another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File servers;
	private File config;
	private File defDir;
	/**
	 * Read once when the instance is built, before any test changes it, so restoreServerDir can
	 * put it back; null means the property was unset.
	 */
	private final String serverDir = System.getProperty("arserver.dir");

	@Before
	public void setUp() throws Exception {
		// The folder holds demo.json and demo2.json, which the tests read, rename or rewrite.
		servers = TestSupport.demoServers(tmp.newFolder("servers"));
		defDir = tmp.newFolder("defs");
		config = tmp.newFile("Migrator.properties");
		// Backslashes become forward slashes because a properties file reads a backslash as an
		// escape, which would mangle a Windows path.
		Files.writeString(config.toPath(), "migServer=demo\ntmpFileLocation=" + defDir.getPath().replace('\\', '/') + "\n");
	}

	@After
	public void restoreServerDir() {
		// Clearing rather than setting an empty value keeps a test that found no property from
		// leaving one behind.
		if (serverDir == null)
			System.clearProperty("arserver.dir");
		else
			System.setProperty("arserver.dir", serverDir);
	}

	/**
	 * For call("GetVersion") the host gets four arguments: the plug-in class, the config path, the
	 * user "Demo" and "GetVersion". The host prints other lines before the result, so callers
	 * match the end of the returned output.
	 */
	private String call(String... args) throws Exception {
		String[] all = new String[args.length + 3];
		all[0] = "com.midanix.Migrator";
		all[1] = config.getPath();
		all[2] = "Demo";
		System.arraycopy(args, 0, all, 3, args.length);
		// The null is the standard input, so a call that reads from it gets nothing.
		TestSupport.Run run = TestSupport.run(tmp.getRoot(), servers, null, "com.zaldetra.arsys.pluginsvr.PluginHost", all);
		// The output is the failure message, so a call that exits non-zero shows what the host
		// printed.
		assertEquals(run.out, 0, run.exit);
		return run.out;
	}

	@Test
	public void versionAndFileLocation() throws Exception {
		// The leading newline in each expected ending makes the result the whole last line, not
		// just its tail.
		assertTrue(call("GetVersion").endsWith("\n0.3.0\n"));
		assertTrue(call("SetFileLocation", "/srv/mig").endsWith("\nSuccess\n"));
		// GetFileLocation runs in a new host process, yet returns the path the previous process
		// set, so the setting outlives the process.
		assertTrue(call("GetFileLocation").endsWith("\n/srv/mig\n"));
	}

	@Test
	public void keyFunctionsRefuseMadeUpKey() throws Exception {
		// The invented key fails to process, and the error message names the server host ID the
		// key is checked against.
		String out = call("SetKey", "bWFkZS11cA==");
		assertTrue(out, out.contains("Error Processing license key"));
		assertTrue(out, out.contains("serverHostID=DEMO-HOST-0001"));
		// The refused key is not kept: GetKey prints null afterwards.
		assertTrue(call("GetKey").endsWith("\nnull\n"));
		assertTrue(call("GetKeyDetails", "bWFkZS11cA==").endsWith("\nInvalid Key\n"));
	}

	@Test
	public void encryptPasswordThroughEventManager() throws Exception {
		// The result for "demo" is a fixed string, so the same password always encrypts the same
		// way here; for "unknown" the call prints an encryption error instead.
		assertTrue(call("EncryptPW", "demo").endsWith("\nMIGENC:5d1f0a\n"));
		String out = call("EncryptPW", "unknown");
		assertTrue(out, out.contains("Error encrypting Environment password: "));
	}

	@Test
	public void stagePackingListStagesEachMember() throws Exception {
		// Stage takes the environment GUID, the object kind, its name, an empty sub-name, the
		// package GUID and the user; for a packing list it also stages each member.
		assertTrue(call("Stage", "MIG-ENV-DEV", "Packing List", "MIG:Change Release", "", "MIG-PKG-0001", "Demo")
				.endsWith("\nCommand Sent\n"));

		// The host process saved its changes into demo.json, so parsing that file shows what the
		// staging wrote.
		JsonNode demo = new ObjectMapper().readTree(new File(servers, "demo.json"));
		List<String> staged = new ArrayList<String>();
		String formDef = null, mail = null;
		for (JsonNode form : demo.get("forms"))
			for (JsonNode e : form.path("entries"))
				if (form.get("name").asText().equals("APL:Package:Staged")) {
					// Every staged entry must carry the package GUID in field 700000301.
					assertEquals("MIG-PKG-0001", e.get("700000301").asText());
					staged.add(e.get("700000701").asText() + "|" + e.get("700000706").asText());
					// Only the Form entry's definition is decoded, from the Base64 content under
					// field 700000802.
					if (e.get("700000701").asText().equals("Form"))
						formDef = new String(Base64.getDecoder().decode(e.get("700000802").get("content").asText()));
				} else if (form.get("name").asText().equals("AR System Email Messages"))
					mail = e.get("18091").asText();
		// The members come first, then the packing list itself.
		assertEquals(List.of("Form|MIG:Change Request", "Filter|MIG:Change Request-Notify",
				"Packing List|MIG:Change Release"), staged);
		assertTrue(formDef, formDef.startsWith("begin schema\nname : MIG:Change Request\n"));
		assertTrue(mail, mail.contains("Filter: 'MIG:Change Request-Notify' added to the package"));
		// The def folder is empty again, so the temporary def files are removed once staged.
		assertEquals(0, defDir.list().length);

		// An unknown form and an unknown environment GUID each make Stage print an error instead
		// of the usual reply.
		String out = call("Stage", "MIG-ENV-DEV", "Form", "MIG:No Such Form", "", "MIG-PKG-0001", "Demo");
		assertTrue(out, out.contains("Form does not exist on server : MIG:No Such Form"));
		out = call("Stage", "MIG-ENV-NONE", "Form", "MIG:Change Request", "", "MIG-PKG-0001", "Demo");
		assertTrue(out, out.endsWith("\nError getting the Environment Entry for GUID MIG-ENV-NONE: no entry matches\n"));
	}

	/** A Stage keeps its caller while another call comes in, and a packing list staged without recursion stays alone. */
	@Test
	public void stageKeepsItsUserAndRecursionFlag() throws Exception {
		// in this JVM: a server name no other test uses, its environment on itself, and the core field Submitter
		ObjectMapper json = new ObjectMapper();
		// migshared.json is a copy of demo.json with field 2 added to the staged form, so each
		// staged entry records who staged it, and with the environment's field 700000101 set to
		// migshared, so staging reads from and writes to this same server.
		JsonNode state = json.readTree(new File(servers, "demo.json"));
		for (JsonNode form : state.get("forms"))
			if (form.get("name").asText().equals("APL:Package:Staged"))
				((ArrayNode) form.get("fields")).addObject().put("fieldID", 2).put("name", "Submitter").put("dataType", 4);
			else if (form.get("name").asText().equals("APL:Environment"))
				((ObjectNode) form.get("entries").get(0)).put("700000101", "migshared");
		json.writeValue(new File(servers, "migshared.json"), state);
		Files.writeString(config.toPath(), "migServer=migshared\ntmpFileLocation=" + defDir.getPath().replace('\\', '/') + "\n");
		// This test does not restore the property itself; restoreServerDir does it after the test.
		System.setProperty("arserver.dir", servers.getPath());

		// One Migrator instance serves both contexts, so any per-call state the plug-in keeps is
		// shared between them.
		Migrator plugin = new Migrator();
		ARPluginContext joe = new ARPluginContext("Migrator", config, null, "joe");
		// The first time the Stage reads tmpFileLocation, the second context's GetVersion runs
		// inside it. The flag limits that to one nested call, however many times the Stage reads
		// the item.
		ARPluginContext demo = new ARPluginContext("Migrator", config, null, "Demo") {
			boolean joeCalled;

			@Override
			public String getConfigItem(String name) {
				// joe's call comes in while Demo's Stage runs
				if (name.equals("tmpFileLocation") && !joeCalled) {
					joeCalled = true;
					plugin.filterAPICall(joe, List.of(new Value("GetVersion")));
				}
				return super.getConfigItem(name);
			}
		};
		// Staging a single form, so no packing-list members are involved in this call.
		assertEquals("Command Sent", plugin.filterAPICall(demo, List.of(new Value("Stage"), new Value("MIG-ENV-DEV"),
				new Value("Form"), new Value("MIG:Change Request"), new Value(""), new Value("MIG-PKG-0001"),
				new Value("Demo"))).get(0).toString());
		// Staging runs on PackageExporter threads; joining every one still alive, for up to 60
		// seconds each, makes their writes finish before the entries are read.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof PackageExporter)
				t.join(60000);

		ArServerHelper mig = new ArServerHelper(demo);
		// An empty string means the login succeeded.
		assertEquals("", mig.loginPluginUser("migshared", 0));
		// run() is called directly, so this export finishes on the test thread; the final false is
		// the recursion flag, so the packing list is staged without its members.
		new PackageExporter(mig, mig, defDir.getPath(), "MIG-ENV-DEV", "MIG-PKG-0001", "Demo", "Packing List",
				"MIG:Change Release", "", false).run();
		List<String> staged = new ArrayList<String>();
		for (Entry e : mig.serverUser.getListEntryObjects("APL:Package:Staged", null, 0, 0, null,
				new int[] { 2, 700000701, 700000706 }, false, null))
			staged.add(e.get(2) + "|" + e.get(700000701) + "|" + e.get(700000706));
		// Both entries record Demo as submitter, so the nested call from the other user did not
		// replace the Stage's user, and the packing list appears without its Form and Filter
		// members.
		assertEquals(List.of("Demo|Form|MIG:Change Request", "Demo|Packing List|MIG:Change Release"), staged);
	}

	@Test
	public void deployRefusesWithoutValidKey() throws Exception {
		// With no licenseKey in the config, Deploy refuses before any other work.
		String out = call("Deploy", "MIG-PKG-0001", "Demo", "MIG-ENV-PROD");
		assertTrue(out, out.endsWith("\nUnable to Deploy: No License Key is present, must have valid license key to deploy\n"));
		// Appending the invented key moves the refusal to the key check itself.
		Files.writeString(config.toPath(), "licenseKey=bWFkZS11cA==\n", StandardOpenOption.APPEND);
		out = call("Deploy", "MIG-PKG-0001", "Demo", "MIG-ENV-PROD");
		assertTrue(out, out.contains("\nUnable to Deploy: Error Processing license key\n"));
	}

	/** What Deploy does once the licence check passes: read the staged package, then DeployThread imports it. */
	@Test
	public void deployThreadImportsStagedFormFieldAndWorkflow() throws Exception {
		// server names no other test uses, since this runs in the test's own JVM
		new File(servers, "demo.json").renameTo(new File(servers, "migsource.json"));
		// The second demo server becomes the deploy target, while the first, renamed migsource, is
		// the source.
		new File(servers, "demo2.json").renameTo(new File(servers, "migtarget.json"));
		// setProperty returns the previous value, which the finally block puts back even when an
		// assertion fails.
		String old = System.setProperty("arserver.dir", servers.getPath());
		try {
			ArServerHelper mig = new ArServerHelper(new ARPluginContext("Migrator", config, null, "Demo"));
			assertEquals("", mig.loginPluginUser("migsource", 0));
			// These three exports pass true for recursion and stage the form, its Approver field
			// and a filter into the same package.
			new PackageExporter(mig, mig, defDir.getPath(), "MIG-ENV-DEV", "MIG-PKG-0001", "Demo", "Form",
					"MIG:Change Request", "", true).run();
			new PackageExporter(mig, mig, defDir.getPath(), "MIG-ENV-DEV", "MIG-PKG-0001", "Demo", "Field",
					"MIG:Change Request", "Approver", true).run();
			new PackageExporter(mig, mig, defDir.getPath(), "MIG-ENV-DEV", "MIG-PKG-0001", "Demo", "Filter",
					"MIG:Change Request-Notify", "", true).run();
			// Application and Form objects are written together into AppForm.def; an empty result
			// means the write succeeded.
			List<Object> forms = new ArrayList<Object>();
			forms.add(mig.getPackageObjects("MIG-PKG-0001", "Application"));
			forms.add(mig.getPackageObjects("MIG-PKG-0001", "Form"));
			String formFile = new File(defDir, "AppForm.def").getPath();
			assertEquals("", mig.writePackageBlobs(formFile, forms));
			// Fields are handed to DeployThread as loaded objects, unlike forms and workflow,
			// which go through def files.
			List<Object> fields = new ArrayList<Object>();
			fields.add(mig.getPackageObjects("MIG-PKG-0001", "Field"));
			List<Object> workflow = new ArrayList<Object>();
			workflow.add(mig.getPackageObjects("MIG-PKG-0001", "Filter"));
			String workflowFile = new File(defDir, "Workflow.def").getPath();
			assertEquals("", mig.writePackageBlobs(workflowFile, workflow));

			// run() executes the deploy on this thread, so the target's file holds its results by
			// the time the checks read it.
			new DeployThread("migtarget", "Demo", "demo", 0, "", formFile, fields, workflowFile, "Demo", true, true, false,
					false, false, 0).run();

			ARServerUser target = new ARServerUser("Demo", "demo", "", "migtarget");
			// The deployed field has ID 536870914 and carries the staged name.
			assertEquals("Approver", target.getField("MIG:Change Request", 536870914).getName());
			assertEquals("MIG:Change Request-Notify", target.getFilter("MIG:Change Request-Notify").getName());
			List<Entry> mail = target.getListEntryObjects("AR System Email Messages", null, 0, 0, null,
					new int[] { 18090, 18091 }, false, null);
			// The deploy leaves exactly one email message on the target, with the summary in field
			// 18090 and the log in field 18091.
			assertEquals(1, mail.size());
			assertEquals("Deploy to 'migtarget' is done", mail.get(0).get(18090).toString());
			String log = mail.get(0).get(18091).toString();
			// the first, quiet field import creates the field; the logged one then updates it
			assertTrue(log, log.contains("Starting Application/Form Import: \r\n\tForm: MIG:Change Request\r\nApplication/Form Import took"));
			assertTrue(log, log.contains("\tField: 'MIG:Change Request\\Approver' Updated\n"));
			assertTrue(log, log.contains("\t Filter: MIG:Change Request-Notify\r\n"));
		} finally {
			// An absent property is cleared rather than set to an empty value.
			if (old == null)
				System.clearProperty("arserver.dir");
			else
				System.setProperty("arserver.dir", old);
		}
	}

	/** The deploy's reads report an unknown package and a staged entry whose definition is gone, and go on. */
	@Test
	public void deployReadsReportMissingPackageAndDefinition() throws Exception {
		// A server name no other test uses, since this test also runs in the test's own JVM.
		new File(servers, "demo.json").renameTo(new File(servers, "migreads.json"));
		System.setProperty("arserver.dir", servers.getPath());
		ArServerHelper mig = new ArServerHelper(new ARPluginContext("Migrator", config, null, "Demo"));
		assertEquals("", mig.loginPluginUser("migreads", 0));
		// An unknown package GUID yields a one-element list holding the error text, not an
		// exception.
		assertEquals(List.of("Error getting the Package Entry for GUID MIG-PKG-0002: no entry matches"),
				mig.getPackageEntry("MIG-PKG-0002").stream().map(Object::toString).toList());

		// The staged entry has kind and name but no definition attachment in field 700000802.
		Entry staged = new Entry();
		staged.put(700000301, new Value("MIG-PKG-0001"));
		staged.put(700000701, new Value("Field"));
		staged.put(700000706, new Value("MIG:Change Request"));
		mig.serverUser.createEntry("APL:Package:Staged", staged);
		List<Object> fields = new ArrayList<Object>();
		fields.add(mig.getPackageObjects("MIG-PKG-0001", "Field"));
		// importFields and writePackageBlobs both begin their result with the same error and
		// return instead of throwing.
		String error = "Error: Error getting Object Entry for packageGUID MIG-PKG-0001: ERROR (306): No attachment";
		String log = mig.importFields(fields, true);
		assertTrue(log, log.startsWith(error));
		String result = mig.writePackageBlobs(new File(defDir, "Fields.def").getPath(), fields);
		assertTrue(result, result.startsWith(error));
	}
}
