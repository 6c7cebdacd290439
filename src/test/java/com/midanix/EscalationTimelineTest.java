/*
 * Runs the escalation timeline program against a server file written by each test, then checks the
 * CSV, script and page it writes into output/. Each escalation is built from a name, optional
 * extra properties and an escalationTm that holds either fixed times or an interval. The program
 * takes its connection from timeline.properties in the working folder. So setUp must create that
 * file, the templates and output/ before any run.
 */
package com.midanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EscalationTimelineTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File work, servers;

	/** A working folder as the program expects it: settings file, template/ and output/. */
	@Before
	public void setUp() throws Exception {
		work = tmp.newFolder("work");
		servers = tmp.newFolder("servers");
		File template = new File(work, "template");
		template.mkdirs();
		new File(work, "output").mkdirs();
		for (String name : new String[] { "APLEscalationTimeline.tmpl", "APLEscalationTimeline.css" })
			Files.copy(new File(TestSupport.ROOT, "005_midanix/template/" + name).toPath(),
					new File(template, name).toPath());
		// Connects to server esc as Demo, matching the only user in the file written by server().
		Files.writeString(new File(work, "timeline.properties").toPath(), "server=esc\nuser=Demo\npass=demo\n");
	}

	private void server(String escalations) throws Exception {
		Files.writeString(new File(servers, "esc.json").toPath(), "{\"version\":\"9.1.00\","
				+ "\"users\":[{\"userName\":\"Demo\",\"password\":\"demo\"}],\"escalations\":[" + escalations + "]}");
	}

	private static String esc(String name, String more, String time) {
		return "{\"name\":\"" + name + "\"," + more + "\"escalationTm\":{" + time + "}}";
	}

	private String csv(String prefix) throws Exception {
		// Platform line endings become \n so the expected text matches on any system.
		return Files.readString(new File(work, "output/" + prefix + ".csv").toPath()).replace(System.lineSeparator(), "\n");
	}

	@Test
	public void plotsEveryEnabledRunOnceInTimeOrder() throws Exception {
		server(esc("Report", "\"properties\":{\"60024\":1},",
				"\"kind\":\"EscalationTime\",\"weekDays\":[1],\"hours\":[6,18],\"minute\":30")
				+ "," + esc("Poll", "\"properties\":{\"60024\":2},", "\"kind\":\"EscalationInterval\",\"value\":28800")
				+ "," + esc("Retired", "\"enable\":false,", "\"kind\":\"EscalationTime\",\"weekDays\":[1],\"hours\":[12]"));

		// Covers one day from 06/03/2024, read as month/day/year. -output mon names the three
		// files mon.csv, mon.js and mon.html.
		TestSupport.Run run = TestSupport.run(work, servers, null, "com.midanix.EscalationTimeline", "-c",
				"timeline.properties", "-s", "06/03/2024", "-d", "1", "-type", "both", "-output", "mon");

		assertEquals(run.out, 0, run.exit);
		// Report runs at 06:30 and 18:30. Poll's 28800 seconds is 8 hours, giving 08:00, 16:00 and
		// the next midnight. Rows are merged in time order across escalations, and the disabled
		// Retired escalation is left out.
		assertEquals("\"Escalation\",\"Pool\",\"Execution Time\"\n"
				+ "\"Report\",1,\"2024-06-03 06:30:00\"\n"
				+ "\"Poll\",2,\"2024-06-03 08:00:00\"\n"
				+ "\"Poll\",2,\"2024-06-03 16:00:00\"\n"
				+ "\"Report\",1,\"2024-06-03 18:30:00\"\n"
				+ "\"Poll\",2,\"2024-06-04 00:00:00\"\n", csv("mon"));
		String js = Files.readString(new File(work, "output/mon.js").toPath());
		// The last event in the script data must be the midnight Poll run, titled with its pool.
		assertTrue(js, js.matches("(?s)var timeline_data = \\{.*'events' : \\[.*'title': 'Poll \\(Pool 2\\)',\\s*\\}\\s*\\]\\s*\\}"));
		String html = Files.readString(new File(work, "output/mon.html").toPath());
		assertTrue(html, html.contains("src=\"mon.js\"") && html.contains("href=\"mon.css\""));
	}

	@Test
	public void negativeMonthDayMaskPoolAndOffset() throws Exception {
		// Month days 2 and "31" with mask -5: the mask's binary 101 gives the 1st and 3rd, clears the 2nd.
		server(esc("Close", "\"properties\":{\"60024\":3},",
				"\"kind\":\"EscalationTime\",\"monthDays\":[1,31],\"monthDayMask\":-5,\"hours\":[0,12]")
				+ "," + esc("Other", "", "\"kind\":\"EscalationTime\",\"weekDays\":[0,1,2,3,4,5,6],\"hours\":[5]"));

		// -pool 3 keeps only Close; Other has no pool property and is dropped. -o -1 moves every
		// time one hour earlier.
		TestSupport.Run run = TestSupport.run(work, servers, null, "com.midanix.EscalationTimeline", "-c",
				"timeline.properties", "-s", "06/01/2024", "-d", "4", "-pool", "3", "-o", "-1");

		assertEquals(run.out, 0, run.exit);
		// With the offset, 00:00 on the 1st becomes 23:00 on 31 May and 12:00 becomes 11:00. With
		// no -output, the default file name is used.
		assertEquals("\"Escalation\",\"Pool\",\"Execution Time\"\n"
				+ "\"Close\",3,\"2024-05-31 23:00:00\"\n"
				+ "\"Close\",3,\"2024-06-01 11:00:00\"\n"
				+ "\"Close\",3,\"2024-06-02 23:00:00\"\n"
				+ "\"Close\",3,\"2024-06-03 11:00:00\"\n", csv("APLEscalationTimelineOutput"));
	}

	@Test
	public void startDateThatDoesNotParseExits() throws Exception {
		server("");

		// A dashed date does not fit the month/day/year form the other tests use, so parsing
		// fails.
		TestSupport.Run run = TestSupport.run(work, servers, null, "com.midanix.EscalationTimeline", "-c",
				"timeline.properties", "-s", "2024-06-03");

		assertEquals(run.out, 1, run.exit);
		assertTrue(run.out, run.out.contains("Error parsing 'start' value."));
		// A run that fails on its arguments writes nothing into output/.
		assertEquals(0, new File(work, "output").list().length);
	}
}
