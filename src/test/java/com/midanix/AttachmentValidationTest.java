/*
 * Checks the attachment-scanning plugin end to end by running it in the plugin host. Its config
 * names a shell script, written by the test, as the scanner. The script's output starts with the
 * text given to config, so each test chooses whether the scan reports the warning text or the
 * error text. The call result is then read from the host's output and exit code.
 */
package com.midanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AttachmentValidationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A config whose scanner is a script that prints the line given, followed by the text of the file its last argument names. */
	private File config(String scannerLine) throws Exception {
		File scanner = tmp.newFile("scan.sh");
		// The empty for loop leaves f holding the last argument, so the script reads only the file
		// named last, whatever options come before it.
		Files.writeString(scanner.toPath(), "#!/bin/sh\nfor f; do :; done\necho \"" + scannerLine + " $(cat \"$f\")\"\n");
		scanner.setExecutable(true);
		File config = tmp.newFile("plugin.properties");
		// The tests expect scanner output containing WARN to give a warning, and output containing
		// VIRUS to fail with errorNumber in the ERROR line.
		Files.writeString(config.toPath(), "virusCheck=true\nvirusProgram=" + scanner + "\nvirusParams=$FILENAME$\noutputDir="
				+ tmp.newFolder("out") + "\nwarningText=WARN\nerrorText=VIRUS\nerrorNumber=10001\n");
		return config;
	}

	private TestSupport.Run call(File config, String argument) throws Exception {
		return TestSupport.run(tmp.getRoot(), tmp.getRoot(), null, "com.zaldetra.arsys.pluginsvr.PluginHost",
				"com.midanix.AttachmentValidation", config.getPath(), "Demo", argument);
	}

	@Test
	public void warningReturnsSavedPathAndRemovesFile() throws Exception {
		File config = config("WARN macro:");
		File doc = tmp.newFile("doc.txt");
		Files.writeString(doc.toPath(), "AutoOpen");

		// A leading @ passes the argument as a file attachment. Plain text is refused, as the next
		// test shows.
		TestSupport.Run run = call(config, "@" + doc);

		File saved = new File(tmp.getRoot(), "out/doc.txt");
		assertEquals(run.out, 0, run.exit);
		assertTrue(run.out, run.out.contains("Warning: WARN macro: AutoOpen"));
		assertTrue(run.out, run.out.endsWith("\n" + saved.getPath() + "\n"));
		// The attachment is copied under outputDir and its path is printed last, but that copy is
		// gone once the call returns.
		assertFalse(saved.exists());
	}

	@Test
	public void scannerErrorTextAndNonAttachmentRaiseErrorNumber() throws Exception {
		File config = config("VIRUS found:");
		File doc = tmp.newFile("doc.txt");
		Files.writeString(doc.toPath(), "EICAR");

		TestSupport.Run run = call(config, "@" + doc);
		assertEquals(run.out, 1, run.exit);
		assertTrue(run.out, run.out.contains("\nERROR (10001): VIRUS found: EICAR\n"));
		// A rejected file is not kept in outputDir.
		assertFalse(new File(tmp.getRoot(), "out/doc.txt").exists());

		run = call(config, "just text");
		assertEquals(run.out, 1, run.exit);
		assertTrue(run.out, run.out.contains("\nERROR (10001): Error: Input DataType was not attachment\n"));
	}

	@Test
	public void scannerOptionsAndFileGoAsSeparateArguments() throws Exception {
		File config = config("WARN macro:");
		// Options now come before $FILENAME$. The script only prints the file text when the path
		// reaches it as its own last argument rather than joined to the options.
		Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("virusParams=$FILENAME$",
				"virusParams=--no-summary --stdout $FILENAME$"));
		File doc = tmp.newFile("doc.txt");
		Files.writeString(doc.toPath(), "AutoOpen");

		TestSupport.Run run = call(config, "@" + doc);

		assertEquals(run.out, 0, run.exit);
		assertTrue(run.out, run.out.contains("Warning: WARN macro: AutoOpen"));
	}
}
