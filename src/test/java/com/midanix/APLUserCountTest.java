/*
 * Runs the user-count program through TestSupport.run against copied demo server files and checks
 * fragments of its printed report, then tests the count object directly. Each report test makes
 * its own server copy in a fresh temporary folder, so no run sees another run's changes. The
 * expected fragments include tabs and blank lines, so any change to the report layout breaks these
 * assertions.
 */
package com.midanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class APLUserCountTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs in 007_midanix, which holds the log4j.properties the program reads, against a copy of the demo servers. */
	private TestSupport.Run run(String... args) throws Exception {
		// The program reads this copy of the server files, which lives in this test's temporary
		// folder, so it never alters the shipped demo files.
		File servers = TestSupport.demoServers(tmp.newFolder("servers"));
		return TestSupport.run(new File(TestSupport.ROOT, "007_midanix"), servers, null, "com.midanix.APLUserCount",
				args);
	}

	/** An -a window that counts the demo users seen since 1700000000 (late 2023) as active, and no one older. */
	private static String sinceLate2023() {
		// Converts the seconds since 1700000000 into whole hours. For example, at 1700036000 the
		// window is 36000 / 3600 = 10 hours. The window grows with the clock, so the same cutoff
		// holds whenever the test runs.
		return String.valueOf((System.currentTimeMillis() / 1000 - 1700000000L) / 3600);
	}

	@Test
	public void defaultReportCountsLicencesAcrossServersAndSkipsUnreachable() throws Exception {
		// "gone" has no server file, so the run must report it as unreachable, list it with a
		// count of 0, and still exit with 0.
		TestSupport.Run run = run("-x", "demo,demo2,gone", "-u", "Demo", "-p", "demo", "-a", sinceLate2023());

		assertEquals(0, run.exit);
		assertTrue(run.out, run.out.contains("Unable to connect to server 'gone'\n"));
		assertTrue(run.out, run.out.contains("Server List: demo,demo2,gone\n"));
		assertTrue(run.out, run.out.contains("\ngone: \t0\n"));
		assertTrue(run.out, run.out.contains("\nAR Server\nUnique:\t6\nActive:\t3\n\nFixed:\t2\nFloat(W):\t2\n"
				+ "Float(R):\t1\nRead: \t1\n"));
		assertTrue(run.out, run.out.contains("\nService Desk\nUnique:\t2\nActive:\t1\n\nFixed:\t1\nFloat(W):\t1\n"
				+ "Float(R):\t0\nRead: \t0\n"));
		assertTrue(run.out, run.out.contains("\nFloating Pool Counts:\nFloat Pool (AR Server): 3 of 5\n"
				+ "Float Pool (Service Desk): 1 of 3\n"));
	}

	@Test
	public void floatingOnOneServerStaysFloatingOverReadFloatingOnTheNext() throws Exception {
		// No -a is given, so every user counts. -v prints one quoted line per user, which shows
		// how each user's licence types from the two servers are combined.
		TestSupport.Run run = run("-x", "demo,demo2", "-u", "Demo", "-p", "demo", "-v");

		assertEquals(0, run.exit);
		assertTrue(run.out, run.out.contains("\n\"mary\", \"Floating\"\n, \"Float Pool\"\n"));
		assertTrue(run.out, run.out.contains("\n\"carl\", \"Read (Floating)\"\n, \"NA\"\n"));
	}

	@Test
	public void serverGroupAddsTheRankedServersToTheCsvReport() throws Exception {
		// -sg pulls in the rest of the server group, so the list grows from demo to demo,demo2.
		// -csv with -df yyyy makes the data row start with a four-digit year.
		TestSupport.Run run = run("-x", "demo", "-sg", "-u", "Demo", "-p", "demo", "-csv", "-df", "yyyy", "-a",
				sinceLate2023());

		assertEquals(0, run.exit);
		assertTrue(run.out, run.out.contains("Server List: demo,demo2\n"));
		// The row must end in 6,3,2,2,1,1, the same AR Server counts the default report gives over
		// both servers, so the grouped server was counted.
		assertTrue(run.out, run.out.matches("(?s).*\n\\d{4},\\d+,\\d+,6,3,2,2,1,1\n"));
	}

	@Test
	public void splunkQuotesEachFloatingPoolKey() throws Exception {
		TestSupport.Run run = run("-x", "demo", "-u", "Demo", "-p", "demo", "-splunk");

		assertEquals(0, run.exit);
		// Only demo is read and no -a is given. Each pool key is quoted because it holds spaces
		// and parentheses.
		assertTrue(run.out, run.out.contains("\n \"Float Pool (AR Server)\"=2\n \"Float Pool (Service Desk)\"=1\n"));
	}

	@Test
	public void calculateAgainRecountsTheLicenceTypes() {
		APLAppCounts counts = new APLAppCounts();
		APLUser fixed = new APLUser();
		fixed.setLicenseType("Fixed");
		APLUser read = new APLUser();
		read.setLicenseType("Read");
		counts.getUserMap().put("ann", fixed);
		counts.getUserMap().put("bob", read);

		// A second calculate must give the same totals as one: 2 users, not 4. So each call has to
		// start its counts from zero.
		counts.calculate();
		counts.calculate();

		assertEquals(2, counts.getCombined());
		assertEquals(1, counts.getFixed());
		assertEquals(1, counts.getRead());
	}
}
