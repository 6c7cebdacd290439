/*
 * Runs ProdDefBackup as a separate process over freshly built demo servers and checks its console
 * output, exit code and the files it writes under the temporary root. With a packing list it
 * exports every listed object from the source server into one def file, backs up into a second
 * file only those objects the destination already has, and lists the backed-up objects. The other
 * test covers a missing list, a refused login and missing required options, each ending with exit
 * code 1.
 */
package com.midanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProdDefBackupTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** "kind: name" of each block of a def file. */
	private static List<String> blocks(File def) throws Exception {
		// Reads every line of the def file at once; the files here are small.
		List<String> lines = Files.readAllLines(def.toPath());
		List<String> blocks = new ArrayList<String>();
		for (int i = 0; i < lines.size(); i++)
			if (lines.get(i).startsWith("begin "))
				blocks.add(lines.get(i).substring(6) + ": " + lines.get(i + 1).replaceFirst("name : ", ""));
		return blocks;
	}

	private TestSupport.Run run(String input, String... args) throws Exception {
		// Each run builds a servers folder under the root and uses the root as its working folder,
		// where the def files and the partial config are placed.
		return TestSupport.run(tmp.getRoot(), TestSupport.demoServers(new File(tmp.getRoot(), "servers")), input,
				"com.midanix.ProdDefBackup", args);
	}

	@Test
	public void exportsPackingListFromSourceAndBacksUpWhatDestinationHas() throws Exception {
		// With -sp PROMPT the source password is read from the input "demo\n" instead of being
		// given as an option.
		TestSupport.Run run = run("demo\n", "-ss", "demo", "-su", "Demo", "-sp", "PROMPT", "-ds", "demo2", "-du",
				"Demo", "-dp", "demo", "-pl", "PDB:Customer Release", "-o", "pdb");

		assertEquals(run.out, 0, run.exit);
		assertTrue(run.out, run.out.contains("Continuing on to process command line parameters"));
		assertTrue(run.out, run.out.contains("Exporting 7 objects to pdb.SourceExport.def\n"));
		// Only 4 of the 7 exported objects exist on the destination, so the backup holds those 4.
		assertTrue(run.out, run.out.contains("Exporting 4 of 7 objects to pdb.DestinationBackup.def\n"));
		File source = new File(tmp.getRoot(), "pdb.SourceExport.def");
		File dest = new File(tmp.getRoot(), "pdb.DestinationBackup.def");
		assertEquals(Arrays.asList("schema: PDB:Customer", "filter: PDB:Customer-SetStatus",
				"escalation: PDB:Customer-Nightly", "active link: PDB:Customer-OnLoad", "container: PDB:Customer Guide",
				"char menu: PDB:Customer Status", "image: PDB:Logo"), blocks(source));
		assertEquals(Arrays.asList("schema: PDB:Customer", "filter: PDB:Customer-SetStatus",
				"active link: PDB:Customer-OnLoad", "image: PDB:Logo"), blocks(dest));
		// The backup holds the destination's own definition of the form, without the source's new field.
		assertTrue(Files.readString(source.toPath()).contains("\"Region\""));
		assertFalse(Files.readString(dest.toPath()).contains("\"Region\""));
		// The object list gives one "name, tab, kind" line per backed-up object, in the backup's
		// order.
		assertEquals(Arrays.asList("PDB:Customer\tForm", "PDB:Customer-SetStatus\tFilter",
				"PDB:Customer-OnLoad\tActive Link", "PDB:Logo\tImage"),
				Files.readAllLines(new File(tmp.getRoot(), "pdb.ObjectList.txt").toPath()));
	}

	@Test
	public void absentPackingListWrongPasswordAndMissingOptionExitWithError() throws Exception {
		// An unknown packing list stops the run with exit code 1.
		TestSupport.Run run = run(null, "-ss", "demo", "-su", "Demo", "-sp", "demo", "-ds", "demo2", "-du", "Demo",
				"-dp", "demo", "-pl", "PDB:No Such List");
		assertEquals(1, run.exit);
		assertTrue(run.out, run.out.contains("Error getting source Packing List: "));

		// A wrong destination password fails the login to demo2.
		run = run(null, "-ss", "demo", "-su", "Demo", "-sp", "demo", "-ds", "demo2", "-du", "Demo", "-dp", "wrong",
				"-pl", "PDB:Customer Release");
		assertEquals(1, run.exit);
		assertTrue(run.out, run.out.contains("ERROR: While trying to log onto 'demo2'"));

		// Without -du the usage text is printed, and no connection is attempted.
		run = run(null, "-ss", "demo", "-su", "Demo", "-sp", "demo", "-ds", "demo2", "-dp", "demo", "-pl",
				"PDB:Customer Release");
		assertEquals(1, run.exit);
		assertTrue(run.out, run.out.contains("-du:\tUser used to connect to the destination server"));
		assertFalse(run.out, run.out.contains("Connecting"));

		// A config file without a required key, the value not given as an option, prints the usage too.
		Files.write(tmp.newFile("partial.properties").toPath(), Arrays.asList("sourceServer=demo", "destServer=demo2"));
		// sourceServer and destServer come from the file, but nothing supplies -pl, so the usage
		// text appears without a stack trace.
		run = run(null, "-c", "partial.properties", "-su", "Demo", "-sp", "demo", "-du", "Demo", "-dp", "demo");
		assertEquals(1, run.exit);
		assertTrue(run.out, run.out.contains("-pl:\tThis is the packing list"));
		assertFalse(run.out, run.out.contains("Exception"));
	}
}
