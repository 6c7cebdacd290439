/*
 * Runs the full-text index tool against copied demo servers, always passing the connection options
 * first. One test lists the indexed fields and writes the removal file. Another removes the fields
 * named in a file, then lists again to see the change. The last checks that a settings file given
 * after other options is still read.
 */
package com.midanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FTSIndexTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File work, servers;

	/** A working folder holding the shipped APLFTSIndex.properties (log4j and settings), and a copy of the demo servers. */
	@Before
	public void setUp() throws Exception {
		work = tmp.newFolder("work");
		Files.copy(new File(TestSupport.ROOT, "010_midanix/APLFTSIndex.properties").toPath(),
				new File(work, "APLFTSIndex.properties").toPath(), StandardCopyOption.REPLACE_EXISTING);
		servers = TestSupport.demoServers(tmp.newFolder("servers"));
	}

	private TestSupport.Run run(String... args) throws Exception {
		// The six fixed connection arguments come first, followed by the test's own.
		String[] all = new String[args.length + 6];
		System.arraycopy(new String[] { "-x", "demo", "-u", "Demo", "-p", "demo" }, 0, all, 0, 6);
		System.arraycopy(args, 0, all, 6, args.length);
		return TestSupport.run(work, servers, null, "com.midanix.FTSIndex", all);
	}

	@Test
	public void listsIndexedFieldsByFormTypeAndWritesRemoveFile() throws Exception {
		// -crf prints the listing and also writes APLFTSIndexRemove.txt into the working folder.
		TestSupport.Run run = run("-crf");

		assertEquals(0, run.exit);
		// Each form shows its type, and its fields appear in name order, each with its ID and
		// index kind.
		assertTrue(run.out, run.out.matches("(?s).*\nKB:Article \\(Regular \\(\\d+\\)\\)\n"
				+ "\tBody \\(536870914\\) MFS Only, MFS Category Name: Summary\n\tDocument \\(536870917\\) FTS and MFS\n"
				+ "\tKeywords \\(536870915\\) MFS\n\tTitle \\(536870913\\) FTS and MFS\n"
				+ "KB:Article Archive \\(Archive \\(\\d+\\)\\)\n\tTitle \\(536870913\\) FTS and MFS\n"
				+ "KB:Article Audit \\(Audit \\(\\d+\\)\\)\n\tTitle \\(536870913\\) FTS and MFS\n.*"));
		String removeFile = Files.readString(new File(work, "APLFTSIndexRemove.txt").toPath());
		assertTrue(removeFile, removeFile.startsWith("#File format is either Form or Form||Field"));
		// The removal file has CRLF line ends and one Form||Field line per indexed field, the same
		// format remove.txt follows below.
		assertTrue(removeFile, removeFile.contains("\r\nKB:Article||Body\r\nKB:Article||Document\r\n"
				+ "KB:Article||Keywords\r\nKB:Article||Title\r\nKB:Article Archive||Title\r\nKB:Article Audit||Title\r\n"));
	}

	@Test
	public void removeClearsListedFieldsAndSkipsOneNotIndexed() throws Exception {
		// Holds a comment line, a field that is indexed, one that is not, and a line naming only a
		// form, which clears every indexed field on that form.
		Files.writeString(new File(work, "remove.txt").toPath(),
				"#comment\nKB:Article||Title\nKB:Article||Author\nKB:Article Audit\n");

		TestSupport.Run run = run("-rf", "remove.txt");

		assertEquals(0, run.exit);
		assertTrue(run.out, run.out.contains("\nField is overlaid\nRemoving all index properties from KB:Article: Title\n"
				+ "Author is not currently set to indexed on KB:Article\n"
				+ "Field is base\nRemoving all index properties from KB:Article Audit: Title\n"));
		// Removing from a file does not fetch the full form list.
		assertFalse(run.out, run.out.contains("Form list retrieved"));

		// A plain run afterwards must show Title gone from KB:Article, and KB:Article Audit gone
		// because it has no indexed field left.
		TestSupport.Run listing = run();
		assertTrue(listing.out, listing.out.matches("(?s).*\nKB:Article \\(Regular \\(\\d+\\)\\)\n"
				+ "\tBody \\(536870914\\) MFS Only, MFS Category Name: Summary\n\tDocument \\(536870917\\) FTS and MFS\n"
				+ "\tKeywords \\(536870915\\) MFS\nKB:Article Archive \\(Archive \\(\\d+\\)\\)\n.*"));
		assertFalse(listing.out, listing.out.contains("KB:Article Audit"));
	}

	@Test
	public void configGivenAfterOtherOptionsIsRead() throws Exception {
		// createRemoveFile=yes has the same effect as -crf, so the file appearing proves the late
		// -c was read.
		Files.writeString(new File(work, "other.properties").toPath(), "createRemoveFile=yes\n");

		TestSupport.Run run = run("-c", "other.properties");

		assertEquals(run.out, 0, run.exit);
		assertTrue(run.out, new File(work, "APLFTSIndexRemove.txt").isFile());
	}
}
