/*
 * Runs the field documentor against copied demo servers and checks the CSV it writes for each
 * form. The expected text pins down the file format: CRLF line ends, every text cell quoted with
 * inner quotes doubled, and several values in one cell split by CRLF. The tests also fix which
 * settings win when -c is mixed with other options, and what shows for a group the server does not
 * know.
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

public class FieldDocumentorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File work, servers;

	/** A working folder holding the shipped APLFieldDocumentor.properties, and a copy of the demo servers. */
	@Before
	public void setUp() throws Exception {
		work = tmp.newFolder("work");
		Files.copy(new File(TestSupport.ROOT, "011_midanix/APLFieldDocumentor.properties").toPath(),
				new File(work, "APLFieldDocumentor.properties").toPath(), StandardCopyOption.REPLACE_EXISTING);
		servers = TestSupport.demoServers(tmp.newFolder("servers"));
	}

	@Test
	public void writesOneCsvPerListedForm() throws Exception {
		// -c first: the options after it still override the settings file, whose form list names one form
		TestSupport.Run run = TestSupport.run(work, servers, null, "com.midanix.FieldDocumentor", "-c",
				"APLFieldDocumentor.properties", "-x", "demo", "-u", "Demo", "-p", "demo", "-f",
				"DOC:Equipment Loan, KB:Article");

		assertEquals(run.out, 0, run.exit);
		// Form names become file names with ':' and spaces replaced by '_', as in
		// DOC_Equipment_Loan.csv.
		assertTrue(run.out, new File(work, "KB_Article.csv").isFile());
		String csv = Files.readString(new File(work, "DOC_Equipment_Loan.csv").toPath());
		// The field rows follow a line naming the form's application and state, and a header row.
		// The label cell has one line per view, and a field with no label in a view shows NOT IN
		// VIEW.
		assertTrue(csv, csv.contains("\r\n\"Form belongs to 'Equipment' application and is currently in a state of "
				+ "Production\"\r\n\"Field Name\",\"Field ID\",\"Label (View)\",\"Field Type\",\"Permissions\",\"Properties\"\r\n"
				+ "\"Request ID\",1,\"Request ID (Default Admin View)\r\nLoan \"\"No\"\" (Mobile)\",\"Character (System)\",\"\","
				+ "\"Max Length: 15\"\r\n"
				+ "\"Borrower\",536870931,\"Borrower (Default Admin View)\r\nNOT IN VIEW (Mobile)\",\"Character (Required)\","
				+ "\"Equipment Admins (Change)\r\nEquipment Viewers (View)\",\"Default: Guest\r\nMax Length: 60\r\n"
				+ "Pattern: $ALPHA$\r\nMenu: DOC:People\r\nMenu Style: Overwrite\"\r\n"));
		// Selection values are listed with their numbers after the default.
		assertTrue(csv, csv.contains("\r\n\"Status\",536870935,\"NOT IN VIEW (Default Admin View)\r\nNOT IN VIEW (Mobile)\","
				+ "\"Selection (Optional)\",\"\",\"Default: 0\r\nSelection Values:\r\n 0: Out\r\n 1: Returned\"\r\n"));
		// A trim field keeps its label but has no permissions or properties.
		assertTrue(csv, csv.contains("\r\n\"Header\",536870937,\"Loan details (Default Admin View)\r\n\",\"Trim\",\"\",\"\"\r\n"));
		// A table's row lists its sample form, source server, source form and qualification. Its
		// columns follow, each naming its table and source field.
		assertTrue(csv, csv.contains("\"Table\",\"\",\"Sample Form: KB:Article\r\nSource Server: $SERVER$\r\n"
				+ "Source Form: KB:Article\r\nTable Qualification: ('Author' = $Borrower$ AND 'Title' LIKE \"%loan%\")\"\r\n"
				+ "\"Article Title\",536870940,"));
		assertTrue(csv, csv.endsWith(",\"Column\",\"\",\"Table: Related Articles\r\nSource Field: Title\"\r\n"));
	}

	@Test
	public void unknownFormExitsWithError() throws Exception {
		// A form the server lacks makes the run exit with 1 without creating a file for it.
		TestSupport.Run run = TestSupport.run(work, servers, null, "com.midanix.FieldDocumentor", "-f", "DOC:Nope");

		assertEquals(1, run.exit);
		assertTrue(run.out, run.out.contains("Error getting values for form 'DOC:Nope'\n"));
		assertFalse(new File(work, "DOC_Nope.csv").exists());
	}

	@Test
	public void configAfterAnotherOptionIsReadAndUnknownGroupPrintsItsId() throws Exception {
		Files.writeString(new File(work, "other.properties").toPath(), "server=demo\nuser=Demo\npass=demo\nform=DOC:Equipment Loan\n");
		// The default settings file names KB:Article. other.properties, given with -c after -u,
		// must win, so only the Equipment Loan CSV is written.
		Files.writeString(new File(work, "APLFieldDocumentor.properties").toPath(), "form=KB:Article\n");
		File demo = new File(servers, "demo.json");
		// Points one permission entry at group 4242, which the server file has no group for, so
		// the permissions cell shows the bare ID.
		Files.writeString(demo.toPath(), Files.readString(demo.toPath()).replace("{ \"groupID\" : 1000, \"permissionValue\" : 1 }",
				"{ \"groupID\" : 4242, \"permissionValue\" : 1 }"));

		TestSupport.Run run = TestSupport.run(work, servers, null, "com.midanix.FieldDocumentor", "-u", "Demo", "-c", "other.properties");

		assertEquals(run.out, 0, run.exit);
		assertFalse(new File(work, "KB_Article.csv").exists());
		String csv = Files.readString(new File(work, "DOC_Equipment_Loan.csv").toPath());
		assertTrue(csv, csv.contains("\r\n\"Notes\",536870932,\"NOT IN VIEW (Default Admin View)\r\nNOT IN VIEW (Mobile)\",\"Diary (Optional)\",\"4242 (View)\","));
	}
}
