/*
 * Runs the ServerVersions program in a child JVM against temporary server state files and a
 * settings file, then checks its printed report and exit code.
 */
package com.midanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServerVersionsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void printsEachServerVersionAndEchoesComments() throws Exception {
		File servers = tmp.newFolder("servers");
		Files.writeString(new File(servers, "alpha.json").toPath(), "{\"version\":\"9.1.04\",\"users\":[]}");
		Files.writeString(new File(servers, "beta.json").toPath(), "{\"version\":\"21.3.00\",\"users\":[]}");
		File settings = tmp.newFile("versions.properties");
		// Each settings line is expected to give one report line. The comment line is echoed
		// without its '#'. The port 2020 of beta shows in parentheses, while a bare name shows 0.
		// The blank line after beta comes back as an empty line. The name gone has no state file,
		// so it reports a connection error.
		Files.writeString(settings.toPath(), "# Lab servers\nalpha\nbeta:2020\n\ngone\n");

		TestSupport.Run run = TestSupport.run(tmp.getRoot(), servers, null, "com.midanix.ServerVersions", "-c",
				settings.getPath());

		assertEquals(0, run.exit);
		assertTrue(run.out, run.out.contains("\nLab servers\n"));
		assertTrue(run.out, run.out.matches("(?s).*\nalpha \\(0\\): 9\\.1\\.04: \\d+ seconds to check\n.*"));
		assertTrue(run.out, run.out.matches("(?s).*\nbeta \\(2020\\): 21\\.3\\.00: \\d+ seconds to check\n\n.*"));
		assertTrue(run.out, run.out.matches("(?s).*\ngone \\(0\\): Error connecting: \\d+ seconds to check\n.*"));
	}

	@Test
	public void missingSettingsFileExitsWithError() throws Exception {
		TestSupport.Run run = TestSupport.run(tmp.getRoot(), tmp.getRoot(), null, "com.midanix.ServerVersions", "-c",
				"absent.properties");

		assertEquals(1, run.exit);
		assertTrue(run.out, run.out.contains("Error loading absent.properties file"));
	}
}
