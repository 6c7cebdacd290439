/*
 * Runs TransactionIsolationPlugin through PluginHost in a child JVM, once per scenario, against a
 * private copy of the demo server state files. Each test first edits demo.json where it needs
 * other fields or queued values. After the run it reads demo.json back with Jackson. It then
 * checks which TI:Asset entries changed and what status and log text the queued TI:Query entry
 * received. Entries are looked up by field 1, the entry id.
 */
package com.midanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class TransactionIsolationPluginTest {
	private static final ObjectMapper JSON = new ObjectMapper();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Resolved against the test JVM's working directory. Two tests use it as is, and the first
	 * uses it as a template.
	 */
	private static final File CONFIG = new File(TestSupport.ROOT, "002_midanix/TransactionIsolationPlugin.properties");

	/**
	 * After the plug-in class come its properties file, the calling user and the guid. The guid
	 * matches field 179 of the TI:Query and TI:Fields entries that make up one queued request.
	 */
	private TestSupport.Run call(File servers, File config, String user, String guid) throws Exception {
		return TestSupport.run(tmp.getRoot(), servers, null, "com.zaldetra.arsys.pluginsvr.PluginHost",
				"com.midanix.TransactionIsolationPlugin", config.getPath(), user, guid);
	}

	/**
	 * A missing form fails the test at once instead of returning null.
	 */
	private static JsonNode form(JsonNode server, String name) {
		for (JsonNode f : server.get("forms"))
			if (f.get("name").asText().equals(name))
				return f;
		throw new AssertionError("no form " + name);
	}

	/** The form's entries in the demo server's state file, by entry id. */
	private static Map<String, JsonNode> entries(File servers, String form) throws Exception {
		Map<String, JsonNode> entries = new HashMap<String, JsonNode>();
		// Keyed by field 1, so of two entries with the same id only the later one is kept.
		for (JsonNode e : form(JSON.readTree(new File(servers, "demo.json")), form).get("entries"))
			entries.put(e.get("1").asText(), e);
		return entries;
	}

	/** With one try allowed, a call that succeeds on it must count as success. */
	@Test
	public void appliesQueuedUpdateAsAdministratorAndAsUser() throws Exception {
		File config = tmp.newFile("one-try.properties");
		// Reads and writes as ISO-8859-1, so every byte survives the round trip and only the text
		// retryCount=3 is changed. If the file lacks that text, the copy is identical.
		Files.write(config.toPath(), new String(Files.readAllBytes(CONFIG.toPath()), StandardCharsets.ISO_8859_1)
				.replace("retryCount=3", "retryCount=1").getBytes(StandardCharsets.ISO_8859_1));
		// Each user gets a fresh copy of the demo servers, so the second run does not see the
		// first run's updates.
		for (String user : new String[] { "Demo", "joe" }) {
			File servers = TestSupport.demoServers(tmp.newFolder(user));

			TestSupport.Run run = call(servers, config, user, "TI-0001");

			assertFalse(run.out, run.out.contains("ERROR"));
			Map<String, JsonNode> assets = entries(servers, "TI:Asset");
			// Entries 1 and 3 are expected to match the queued qualification. Entry 2 is not,
			// which the checks after the loop confirm: it keeps Building 5 and status 0.
			for (String id : new String[] { "000000000000001", "000000000000003" }) {
				JsonNode asset = assets.get(id);
				assertEquals(user, "Building 7", asset.get("536870913").asText());
				assertEquals(user, 1, asset.get("7").asInt());
				assertEquals(user, 4, asset.get("536870914").asInt());
				assertEquals(user, "2024-03-15", asset.get("536870916").asText());
				// The key must be gone from the stored JSON. The stub's apply removes a field's
				// key when it is given a NULL value.
				assertFalse(user, asset.has("536870915"));
			}
			// This field holds a diary. The stub appends the new text after a newline, so the
			// existing "Received" becomes "Received\nMoved to Building 7".
			assertEquals(user, "Received\nMoved to Building 7", assets.get("000000000000001").get("536870917").asText());
			assertEquals(user, "Building 5", assets.get("000000000000002").get("536870913").asText());
			assertEquals(user, 0, assets.get("000000000000002").get("7").asInt());
			JsonNode query = entries(servers, "TI:Query").get("000000000000001");
			assertEquals(user, 1, query.get("7").asInt());
			// The log lists the updated ids in the order the entries matched.
			assertTrue(query.get("1000006004").asText(), query.get("1000006004").asText()
					.contains("The following entries were updated\n000000000000001\n000000000000003\n"));
		}
	}

	/** A value that does not parse, or a date given day first, is left out and logged; a date/time at noon stays at noon. */
	@Test
	public void badValueIsLeftOutAndTimeIsReadAsTwentyFourHour() throws Exception {
		File servers = TestSupport.demoServers(tmp.newFolder("servers"));
		File demo = new File(servers, "demo.json");
		JsonNode server = JSON.readTree(demo);
		((ArrayNode) form(server, "TI:Asset").get("fields")).addObject().put("fieldID", 536870918)
				.put("name", "Received At").put("dataType", 7);
		// Entries 2 and 3 are changed by position, so this depends on the order in demo.json. The
		// expected messages show they hold the Quantity and Last Audit values.
		ArrayNode fields = (ArrayNode) form(server, "TI:Fields").get("entries");
		((ObjectNode) fields.get(2)).put("1000006003", "four");
		((ObjectNode) fields.get(3)).put("1000006003", "15/03/2024");
		// Queues a value for the new Received At field under the same guid TI-0001, with a time of
		// 12:30:00.
		fields.addObject().put("1", "000000000000007").put("179", "TI-0001").put("1000006002", "Received At")
				.put("1000006003", "03/15/2024 12:30:00");
		// Must be written before the run, because the plug-in reads demo.json in its own process.
		JSON.writeValue(demo, server);

		TestSupport.Run run = call(servers, CONFIG, "Demo", "TI-0001");

		// Parse problems are expected here, so only output containing "Exception" fails the test.
		assertFalse(run.out, run.out.contains("Exception"));
		JsonNode asset = entries(servers, "TI:Asset").get("000000000000001");
		assertEquals("Building 7", asset.get("536870913").asText());
		// Quantity keeps 1 and Last Audit stays unset because both bad values are skipped. Site
		// from the same request is still applied.
		assertEquals(1, asset.get("536870914").asInt());
		assertFalse(asset.has("536870916"));
		// The expected value is 2024-03-15 12:30 local time as epoch seconds. A 12-hour reading of
		// 12:30 would give 00:30 and miss by 43200 seconds.
		assertEquals(LocalDateTime.of(2024, 3, 15, 12, 30).atZone(ZoneId.systemDefault()).toEpochSecond(),
				asset.get("536870918").asLong());
		JsonNode query = entries(servers, "TI:Query").get("000000000000001");
		assertEquals(1, query.get("7").asInt());
		assertTrue(query.toString(), query.get("1000006004").asText().contains("Error parsing value 'four' for field Quantity"));
		assertTrue(query.toString(), query.get("1000006004").asText().contains("Error parsing value '15/03/2024' for field Last Audit"));
	}

	@Test
	public void badQualificationLeavesEntriesUntouched() throws Exception {
		File servers = TestSupport.demoServers(tmp.newFolder("servers"));
		File demo = new File(servers, "demo.json");
		// Adds a second request, TI-0002, whose qualification has a doubled "=" and cannot be
		// parsed. It asks to set Site to Nowhere.
		JsonNode server = JSON.readTree(demo);
		((ArrayNode) form(server, "TI:Query").get("entries")).addObject().put("1", "000000000000002").put("7", 0)
				.put("179", "TI-0002").put("1000006000", "TI:Asset").put("1000006001", "'Site' = = \"Building 2\"")
				.put("1000006002", "Site").put("1000006003", "Nowhere");
		JSON.writeValue(demo, server);
		// Taken from the tree just written, so the later comparison is against the state the
		// plug-in started from.
		JsonNode before = form(server, "TI:Asset").get("entries");

		TestSupport.Run run = call(servers, CONFIG, "Demo", "TI-0002");

		assertTrue(run.out, run.out.contains("ERROR: Error parsing Qualification ('Site' = = \"Building 2\") for form TI:Asset"));
		// Compares the whole TI:Asset entries array by JsonNode equality, so any changed, added or
		// removed entry fails.
		assertEquals(before, form(JSON.readTree(demo), "TI:Asset").get("entries"));
		JsonNode query = entries(servers, "TI:Query").get("000000000000002");
		// Even with a bad qualification, the request is expected to be marked status 1 with a "no
		// entries" message rather than stay queued.
		assertEquals(1, query.get("7").asInt());
		assertTrue(query.toString(), query.get("1000006004").asText().contains("No entries found for form 'TI:Asset'"));
	}
}
