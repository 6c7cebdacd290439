/*
 * Tests RestfulARDBCPlugin through the plug-in host, one separate process per call, against an
 * HTTP service on loopback that records each request and answers from sample files. startService
 * picks a free port and rewrites the base URL in demo.json to it, so the plug-in's table
 * configuration reaches this service. Several tests edit demo.json's text first to change a
 * table's URL, templates, field records or settings. Tests then check the printed entries and the
 * request log; since a later process can use entry IDs and cached results from an earlier one,
 * those outlive each host process.
 */
package com.midanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * RestfulARDBCPlugin's vendor-form operations as the plug-in server makes them, on the demo server's
 * configuration forms, against a REST service on loopback that answers GET from 006_midanix/sample
 * (else from the test's folder).
 */
public class RestfulARDBCPluginTest {
	/**
	 * Sample files are looked up under the project root, so the tests do not depend on the working
	 * folder.
	 */
	private static final File SAMPLE = new File(TestSupport.ROOT, "006_midanix/sample");
	private static final File CONFIG = new File(TestSupport.ROOT, "006_midanix/RestfulARDBCPlugin.properties");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Each request the service got: method, path, Authorization header and body. */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Volatile so that a value the test sets is seen by the handler thread; 201 is the status
	 * every POST gets until a test changes it.
	 */
	private volatile int createStatus = 201;
	private HttpServer service;
	private File servers;

	@Before
	public void startService() throws Exception {
		// Port 0 lets the system pick a free port, and backlog 0 takes the system default.
		service = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		service.createContext("/", exchange -> {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath();
			// A record reads "METHOD path auth body"; a request without an Authorization header
			// records "null" there.
			requests.add(method + " " + path + " " + exchange.getRequestHeaders().getFirst("Authorization") + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// A sample file wins; otherwise a file a test wrote into its own folder is used.
			File file = new File(SAMPLE, path);
			if (!file.isFile())
				file = new File(tmp.getRoot(), path);
			// POST gets createStatus, a GET for a missing file gets 404, anything else gets 200; a
			// GET of /books/7.json, which exists nowhere, is answered 404.
			int status = method.equals("POST") ? createStatus : method.equals("GET") && !file.isFile() ? 404 : 200;
			// A POST always answers the new ID 4; a found GET returns the file; every other answer
			// has no body.
			byte[] answer = method.equals("POST") ? "{\"id\": 4}".getBytes(StandardCharsets.UTF_8)
					: status == 200 && method.equals("GET") ? Files.readAllBytes(file.toPath()) : new byte[0];
			// A length of -1 tells HttpServer there is no response body.
			exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		service.start();
		servers = TestSupport.demoServers(tmp.newFolder("servers"));
		File demo = new File(servers, "demo.json");
		// demo.json names port 8765 in its URLs; the actual port replaces it.
		Files.writeString(demo.toPath(), Files.readString(demo.toPath()).replace("http://127.0.0.1:8765/",
				"http://127.0.0.1:" + service.getAddress().getPort() + "/"));
		// The plug-in's settings report this name, as the CurrentSettings check expects.
		Files.writeString(new File(servers, "ar.conf").toPath(), "Server-Name=demo\n");
	}

	@After
	public void stopService() {
		service.stop(0);
	}

	private TestSupport.Run host(String... call) throws Exception {
		// The host gets the plug-in class, its config file and the user, then the operation and
		// its arguments.
		List<String> args = new ArrayList<String>(List.of("com.midanix.RestfulARDBCPlugin", CONFIG.getPath(), "Demo"));
		args.addAll(List.of(call));
		return TestSupport.run(tmp.getRoot(), servers, null, "com.zaldetra.arsys.pluginsvr.PluginHost",
				args.toArray(new String[0]));
	}

	/** The entry id the list printed for the book with that title. */
	private static String idOf(String title, String out) {
		// The title goes into the pattern unescaped, so it must have no regex metacharacters. The
		// lazy group skips the entry's other tab-indented lines until its title line.
		Matcher m = Pattern.compile("Entry (\\d+)\n(?:\t[^\n]*\n)*?\tROOT:title = " + title + "\n").matcher(out);
		assertTrue(out, m.find());
		return m.group(1);
	}

	private String request(int index) {
		return requests.get(index);
	}

	@Test
	public void listsActiveTablesAndPluginFunctions() throws Exception {
		TestSupport.Run run = host("getListForms");

		assertEquals(run.out, 0, run.exit);
		// The plug-in's own function table is listed before the vendor tables.
		assertTrue(run.out, run.out.contains("\npluginFunctions\nBooks\nLibrary\n"));
	}

	@Test
	public void typesVendorFieldsByTheirFieldRecords() throws Exception {
		TestSupport.Run run = host("getMultipleFields", "Books");

		assertEquals(run.out, 0, run.exit);
		// Each vendor field's type comes from its field record, and the two fields ErrorOutput and
		// ReturnCode appear next to the vendor's elements.
		for (String line : new String[] { "\tErrorOutput\tCHAR", "\tReturnCode\tINTEGER", "\tROOT:title\tCHAR",
				"\tROOT:year\tINTEGER", "\tROOT:updated\tTIME", "\tROOT:cover\tATTACHMENT" })
			assertTrue(run.out, run.out.contains(line + "\n"));
	}

	@Test
	public void listsJsonRecordsByUrlAppendAndLocalFilterAndCachesThem() throws Exception {
		// The author query fetches /books.json and filters it locally, the ID query goes to
		// /books/2.json, and the repeated author query is answered from the cache, so the log
		// holds two requests.
		TestSupport.Run austen = host("getListEntryWithFields", "Books", "'ROOT:author' = \"Jane Austen\"");
		TestSupport.Run one = host("getListEntryWithFields", "Books", "'ROOT:id' = 2");
		TestSupport.Run cached = host("getListEntryWithFields", "Books", "'ROOT:author' = \"Jane Austen\"");

		assertEquals(austen.out, 0, austen.exit);
		assertTrue(austen.out, austen.out.contains("\tROOT:title = Emma\n\tROOT:updated = 1700003600\n\tROOT:year = 1815\n"));
		assertTrue(austen.out, austen.out.contains("\tROOT:title = Persuasion\n"));
		assertFalse(austen.out, austen.out.contains("Dune"));
		assertTrue(one.out, one.out.contains("\tROOT:id = 2\n\tROOT:title = Emma\n"));
		assertFalse(one.out, one.out.contains("Persuasion"));
		assertTrue(cached.out, cached.out.contains("\tROOT:title = Persuasion\n"));
		// The credentials come from the table configuration and are sent as Basic authentication
		// with each request.
		String basic = "Basic " + Base64.getEncoder().encodeToString("reader:secret".getBytes(StandardCharsets.UTF_8));
		assertEquals(List.of("GET /books.json " + basic + " ", "GET /books/2.json " + basic + " "), requests);
	}

	@Test
	public void splitsXmlRecordsAndAddsGlobalElements() throws Exception {
		TestSupport.Run run = host("getListEntryWithFields", "Library");

		assertEquals(run.out, 0, run.exit);
		// Each book element becomes its own entry, and the library-level name element is repeated
		// in every entry.
		assertTrue(run.out, run.out.matches("(?s).*\tlibrary:book:id = 1\n\tlibrary:book:title = Dune\n"
				+ "\tlibrary:book:year = 1965\n\tlibrary:name = City Library\n.*"
				+ "\tlibrary:book:id = 2\n\tlibrary:book:title = Emma\n.*\tlibrary:name = City Library\n.*"));
	}

	@Test
	public void getsAnEntryOfTheLastList() throws Exception {
		// The ID comes from an earlier host process, so the entry must still be known to the next
		// one.
		String id = idOf("Emma", host("getListEntryWithFields", "Books").out);

		TestSupport.Run run = host("getEntry", "Books", id);

		assertTrue(run.out, run.out.contains("Entry " + id + "\n\tReturnCode = 200\n\tROOT:author = Jane Austen\n"
				+ "\tROOT:id = 2\n\tROOT:title = Emma\n"));
	}

	@Test
	public void createsSetsAndDeletesThroughTheTemplatesAndMethods() throws Exception {
		String id = idOf("Emma", host("getListEntryWithFields", "Books").out);

		TestSupport.Run created = host("createEntry", "Books", "ROOT:title=Kim", "ROOT:author=Rudyard Kipling");
		TestSupport.Run set = host("setEntry", "Books", id, "ROOT:year=1816");
		TestSupport.Run deleted = host("deleteEntry", "Books", id);

		// The created entry's ID, 4, is the one the POST answered with.
		assertTrue(created.out, created.out.contains("\n4\n"));
		assertEquals(set.out, 0, set.exit);
		assertEquals(deleted.out, 0, deleted.exit);
		// Request 0 is the list GET, then POST, PUT and DELETE; a field not given, such as year,
		// is sent as an empty string.
		assertTrue(request(1), request(1).matches("(?s)POST /books\\.json Basic \\S+ \\{.*\"title\": \"Kim\",.*"
				+ "\"author\": \"Rudyard Kipling\",.*\"year\": \"\".*"));
		// The PUT sends the whole record, keeping the stored title next to the changed year.
		assertTrue(request(2), request(2).matches("(?s)PUT /books/2\\.json .*\"title\": \"Emma\",.*\"year\": \"1816\",.*"));
		assertTrue(request(3), request(3).startsWith("DELETE /books/2.json "));
	}

	@Test
	public void getsAnAttachmentFromItsUrlAndSetsOneThroughTheSetTemplate() throws Exception {
		File demo = new File(servers, "demo.json");
		// The edit is on JSON text held as an escaped string inside demo.json; it adds a coverSize
		// template value filled from ROOT:cover:size.
		Files.writeString(demo.toPath(), Files.readString(demo.toPath()).replace("\\\"cover\\\": \\\"|ROOT:cover|\\\"\\n}",
				"\\\"cover\\\": \\\"|ROOT:cover|\\\",\\n\\\"coverSize\\\": \\\"|ROOT:cover:size|\\\"\\n}"));
		String id = idOf("Dune", host("getListEntryWithFields", "Books").out);
		File cover = tmp.newFile("cover.txt");
		Files.writeString(cover.toPath(), "new cover");

		TestSupport.Run got = host("getBLOB", "Books", id, "ROOT:cover");
		TestSupport.Run set = host("setBLOB", "Books", id, "ROOT:cover", "@" + cover.getPath());

		// getBLOB fetches the file the cover URL names and prints its name and length in bytes.
		assertTrue(got.out, got.out.contains("\ndune.txt (" + new File(SAMPLE, "covers/dune.txt").length() + " bytes)\n"));
		assertTrue(request(1), request(1).startsWith("GET /covers/dune.txt "));
		assertEquals(set.out, 0, set.exit);
		// The set template sends the attachment's file name and its Base64 content in the PUT of
		// the whole record.
		assertTrue(request(2), request(2).matches("(?s)PUT /books/1\\.json .*\"title\": \"Dune\",.*\"coverName\": "
				+ "\"cover.txt\",\\s*\"cover\": \"" + Base64.getEncoder().encodeToString("new cover".getBytes()) + "\".*"));
		// "new cover" is 9 bytes, so the size value sent is 9.
		assertTrue(request(2), request(2).contains("\"coverSize\": \"9\""));
	}

	@Test
	public void pluginFunctionsShowCacheAndResultsGenerateFieldsAndShowSettings() throws Exception {
		// Fills the cache with a result from /books/2.json for the function calls below to show.
		host("getListEntryWithFields", "Books", "'ROOT:id' = 2");

		TestSupport.Run cache = host("getListEntryWithFields", "pluginFunctions", "'Function' = \"ShowCache\"");
		TestSupport.Run results = host("getListEntryWithFields", "pluginFunctions", "'Function' = \"ShowResults\"");
		TestSupport.Run settings = host("getListEntryWithFields", "pluginFunctions", "'Function' = \"CurrentSettings\"");
		// GenFields takes the table GUID, table name, URL and method, fetches the URL and creates
		// a field record for each element that has none yet.
		TestSupport.Run gen = host("getListEntryWithFields", "pluginFunctions", "'Function' = \"GenFields\" AND "
				+ "'Input1' = \"RVF-TBL-BOOKS\" AND 'Input2' = \"Books\" AND 'Input3' = \"http://127.0.0.1:"
				+ service.getAddress().getPort() + "/books.json\" AND 'Input4' = \"GET\"");
		TestSupport.Run fields = host("getMultipleFields", "Books");
		TestSupport.Run cached = host("getListEntryWithFields", "Books", "'ROOT:id' = 2");

		assertTrue(cache.out, cache.out.contains("\tFunction = ShowCache\n\tOutput = Table: Books\r\n-URL: http://"));
		assertTrue(cache.out, cache.out.contains("/books/2.json\r\n--Entry ID: "));
		assertTrue(results.out, results.out.contains("\tOutput = Table: Books\r\n-Retrieved by Demo\r\n-Retrieve on: "));
		// The retrieve time printed includes the current year.
		assertTrue(results.out, results.out.contains(" " + Calendar.getInstance().get(Calendar.YEAR) + " ("));
		assertTrue(settings.out, settings.out.contains("\nKeepCacheSeconds: 600\n"));
		assertTrue(settings.out, settings.out.contains("\nRemedyServerName: demo\n"));
		// ROOT:coverUrl had no field record, while ROOT:title already had one and is skipped.
		assertTrue(gen.out, gen.out.contains("Created APL:RestfulVendorForms:Fields record for element 'ROOT:coverUrl'"));
		assertFalse(gen.out, gen.out.contains("element 'ROOT:title'"));
		assertTrue(fields.out, fields.out.contains("\tROOT:coverUrl\tCHAR\n"));
		// the vendor form keeps the cached entry's field ids after GenFields
		assertTrue(cached.out, cached.out.contains("\tROOT:id = 2\n\tROOT:title = Emma\n"));
	}

	@Test
	public void anUnexpectedStatusIsAnErrorEntryOrAnException() throws Exception {
		// A 404 on a list becomes an entry carrying the error text and ReturnCode 404, and the
		// call still exits 0.
		TestSupport.Run missing = host("getListEntryWithFields", "Books", "'ROOT:id' = 7");
		// The handler reads createStatus on each request, so only the later POST gets 500, and
		// createEntry then exits 1.
		createStatus = 500;
		TestSupport.Run refused = host("createEntry", "Books", "ROOT:title=Kim");

		assertEquals(missing.out, 0, missing.exit);
		assertTrue(missing.out, missing.out.contains("\tErrorOutput = Failed : HTTP error code : 404 Method: GET"));
		assertTrue(missing.out, missing.out.contains("/books/7.json\n\tReturnCode = 404\n"));
		assertEquals(refused.out, 1, refused.exit);
		assertTrue(refused.out, refused.out.contains("Failed : HTTP error code : 500 Method: POST - Response Message: "));
	}

	@Test
	public void splitsTheRepeatedValuesOfEachRecordIntoItsOwnList() throws Exception {
		int port = service.getAddress().getPort();
		// The JSON records and the XML books hold a repeated title, to test how repeated values
		// split per record.
		Files.writeString(new File(tmp.getRoot(), "titles.json").toPath(), "[{\"id\": 1, \"title\": [\"Dune\", \"Arrakis\", "
				+ "\"Muad\"]}, {\"id\": 2, \"title\": [\"Emma\", \"Woodhouse\"]}]");
		Files.writeString(new File(tmp.getRoot(), "shelf.xml").toPath(), "<library><book id=\"1\"><title>Dune</title>"
				+ "<title>Arrakis</title></book><book id=\"2\"><title>Emma</title><title>Woodhouse</title></book></library>");
		File demo = new File(servers, "demo.json");
		// Adds a field record ROOT:title:2 after ROOT:title in the Books table.
		String title = "\"100000101\" : \"ROOT:title\", \"100000104\" : 2 },";
		// The Books URL and the Library file are switched to the files written above.
		Files.writeString(demo.toPath(), Files.readString(demo.toPath()).replace(port + "/books\"", port + "/titles\"")
				.replace("library.xml", "shelf.xml").replace(title, title + " { \"1\" : \"000000000000011\", \"7\" : 0, "
						+ "\"179\" : \"RVF-TBL-BOOKS\", \"100000101\" : \"ROOT:title:2\", \"100000104\" : 7 },"));

		TestSupport.Run json = host("getListEntryWithFields", "Books");
		TestSupport.Run xml = host("getListEntryWithFields", "Library");

		assertEquals(json.out, 0, json.exit);
		// ROOT:title joins all of a record's values with commas, while ROOT:title:2 takes one by
		// position: from Dune, Arrakis, Muad it picks Muad, the value at index 2.
		assertTrue(json.out, json.out.contains("\tROOT:id = 1\n\tROOT:title = Dune,Arrakis,Muad\n\tROOT:title:2 = Muad\n"));
		assertTrue(json.out, json.out.contains("\tROOT:id = 2\n\tROOT:title = Emma,Woodhouse\n"));
		assertTrue(xml.out, xml.out.contains("\tlibrary:book:id = 1\n\tlibrary:book:title = Dune,Arrakis\n"));
		assertTrue(xml.out, xml.out.contains("\tlibrary:book:id = 2\n\tlibrary:book:title = Emma,Woodhouse\n"));
	}

	@Test
	public void localFilterMatchesLikeLiterallyAndKeepsEntriesForConditionsItCannotTest() throws Exception {
		// LIKE treats "+" literally, so "Jane Austen+" matches no entry, while "%" is a wildcard,
		// so "Frank%" keeps Dune.
		TestSupport.Run like = host("getListEntryWithFields", "Books",
				"'ROOT:author' LIKE \"Jane Austen+\" OR 'ROOT:author' LIKE \"Frank%\"");
		// NOT and a comparison of two fields cannot be tested locally, so every book stays in the
		// result.
		TestSupport.Run not = host("getListEntryWithFields", "Books", "NOT 'ROOT:title' = \"Emma\"");
		TestSupport.Run fields = host("getListEntryWithFields", "Books", "'ROOT:title' = 'ROOT:author'");

		assertTrue(like.out, like.out.contains("\tROOT:title = Dune\n"));
		assertFalse(like.out, like.out.contains("\tROOT:author = Jane Austen\n"));
		for (TestSupport.Run run : new TestSupport.Run[] { not, fields }) {
			assertEquals(run.out, 0, run.exit);
			for (String book : new String[] { "Dune", "Emma", "Persuasion" })
				assertTrue(run.out, run.out.contains("\tROOT:title = " + book + "\n"));
		}
	}

	@Test
	public void foldsAFragmentWithoutAQueryIntoTheQuery() throws Exception {
		File demo = new File(servers, "demo.json");
		// The URL gains a fragment with no query before it.
		Files.writeString(demo.toPath(), Files.readString(demo.toPath()).replace("library.xml", "library.xml#shelf"));

		TestSupport.Run run = host("getListEntryWithFields", "Library", "'Debug' = \"1\"");

		// Debug output shows the fragment folded into the query as "?%23shelf".
		assertTrue(run.out, run.out.contains("URL-Encoded: http://127.0.0.1:" + service.getAddress().getPort()
				+ "/library.xml?%23shelf\n"));
		assertTrue(run.out, run.out.contains("\tlibrary:book:title = Emma\n"));
	}

	@Test
	public void setsAnEntryWhoseResultHasExpiredAndRefusesAnEntryNoListHolds() throws Exception {
		File demo = new File(servers, "demo.json");
		// The KeepResultSeconds row set to 0 makes list results expire at once; the sleep of over
		// a second ensures they have expired.
		String cacheSeconds = "\"100000301\" : \"KeepCacheSeconds\", \"100000302\" : \"600\" }";
		Files.writeString(demo.toPath(), Files.readString(demo.toPath()).replace(cacheSeconds, cacheSeconds
				+ ", { \"1\" : \"000000000000002\", \"7\" : 0, \"100000301\" : \"KeepResultSeconds\", \"100000302\" : \"0\" }"));
		String id = idOf("Emma", host("getListEntryWithFields", "Books").out);
		Thread.sleep(1100);
		// Request 1 is this Library list, so the PUT below is request 2.
		host("getListEntryWithFields", "Library");

		TestSupport.Run set = host("setEntry", "Books", id, "ROOT:year=1816");
		// ID 123 was never listed, so the delete fails without sending a request; three requests
		// in all.
		TestSupport.Run unknown = host("deleteEntry", "Books", "123");

		assertEquals(set.out, 0, set.exit);
		assertTrue(request(2), request(2).startsWith("PUT /books/2.json "));
		assertEquals(unknown.out, 1, unknown.exit);
		assertTrue(unknown.out, unknown.out.contains("Entry 123 not found on Books"));
		assertEquals(requests.toString(), 3, requests.size());
	}

	@Test
	public void currentSettingsTellsWhetherAProxyPasswordIsSetWithoutShowingIt() throws Exception {
		File demo = new File(servers, "demo.json");
		String cacheSeconds = "\"100000301\" : \"KeepCacheSeconds\", \"100000302\" : \"600\" }";
		StringBuilder rows = new StringBuilder(cacheSeconds);
		// The rows get IDs ending 10 to 13, one per proxy setting.
		String[][] proxy = { { "ProxyServer", "127.0.0.1" }, { "ProxyPort", "3128" }, { "ProxyUser", "puser" }, { "ProxyPass", "ppass" } };
		for (int i = 0; i < proxy.length; i++)
			rows.append(", { \"1\" : \"00000000000001" + i + "\", \"7\" : 0, \"100000301\" : \"" + proxy[i][0]
					+ "\", \"100000302\" : \"" + proxy[i][1] + "\" }");
		Files.writeString(demo.toPath(), Files.readString(demo.toPath()).replace(cacheSeconds, rows));

		TestSupport.Run settings = host("getListEntryWithFields", "pluginFunctions", "'Function' = \"CurrentSettings\"");

		// The proxy password is shown only as asterisks, while the other proxy settings appear as
		// set.
		assertTrue(settings.out, settings.out.contains("\nProxyPass: ******\nProxyPort: 3128\nProxyServer: 127.0.0.1\nProxyUser: puser\n"));
		assertFalse(settings.out, settings.out.contains("ppass"));
	}
}
