/*
 * Builds server files whose workflow calls functions by numeric code, nested in several action
 * kinds. It checks which workflow the tool reports on an 8.1 server, and that the tool stops on an
 * 8.0 server. fn builds a function call with its parameters, and pair builds a field assignment
 * that holds an expression.
 */
package com.midanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FindDeprecatedCodeTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String USERS = "\"users\":[{\"userName\":\"Demo\",\"password\":\"demo\"}]";

	/**
	 * Parameters may themselves be fn results, so calls can nest to any depth.
	 */
	private static String fn(int code, String... params) {
		return "{\"function\":{\"functionCode\":" + code + ",\"parameterList\":[" + String.join(",", params) + "]}}";
	}

	private static String pair(String assignment) {
		return "{\"fieldId\":8,\"assignment\":" + assignment + "}";
	}

	@Test
	public void listsWorkflowCallingDeprecatedFunctionsInnermostFirst() throws Exception {
		File servers = tmp.newFolder("servers");
		String field = "{\"fieldId\":7}", value = "{\"value\":2}";
		// Calls sit in the if and else actions of active links, filters and escalations. They
		// appear inside set fields, open window outputs, push fields arithmetic, a service
		// action's filter API input and call guide inputs. The Plain active link holds one call
		// that is not expected in the report.
		Files.writeString(new File(servers, "wf.json").toPath(), "{\"version\":\"8.1.00\"," + USERS
				+ ",\"activeLinks\":[{\"name\":\"A\",\"actionList\":[{\"kind\":\"SetFieldsAction\",\"setFieldsList\":["
				+ pair(fn(17, fn(16, field, value), value)) + "]}],\"elseList\":[{\"kind\":\"OpenWindowAction\","
				+ "\"outputValueFieldPairs\":[" + pair(fn(22, field, value)) + "]}]},"
				+ "{\"name\":\"Plain\",\"actionList\":[{\"kind\":\"SetFieldsAction\",\"setFieldsList\":["
				+ pair(fn(5, field)) + "]}]}],"
				+ "\"filters\":[{\"name\":\"F\",\"actionList\":[{\"kind\":\"PushFieldsAction\",\"pushFieldsList\":["
				+ pair("{\"arithOp\":{\"operandLeft\":" + fn(13, field) + ",\"operandRight\":" + value + "}}")
				+ "]},{\"kind\":\"ServiceAction\",\"inputFieldMapping\":["
				+ pair("{\"filterApi\":{\"inputValues\":[" + fn(24, field, value) + "]}}") + "]}]}],"
				+ "\"escalations\":[{\"name\":\"E\",\"elseList\":[{\"kind\":\"CallGuideAction\",\"inputValueFieldPairs\":["
				+ pair(fn(18, fn(21, field, value), value)) + "]}]}]}");

		TestSupport.Run run = TestSupport.run(tmp.getRoot(), servers, null, "com.midanix.FindDeprecatedCode", "-x",
				"wf", "-u", "Demo", "-p", "demo");

		assertEquals(run.out, 0, run.exit);
		// Each reported object appears once with its functions, and an inner call is listed before
		// the call wrapping it. Plain is absent, and the lines come in the order active link,
		// filter, escalation.
		assertTrue(run.out, run.out.endsWith("\n\nAL: A (SUBSTR, LEFT, RPAD)\nFilter: F (LENGTH, STRSTR)\n"
				+ "Escalation: E (LPAD, RIGHT)\n"));
	}

	@Test
	public void refusesServerOlderThan81() throws Exception {
		File servers = tmp.newFolder("servers");
		// The file holds only a version and a user, enough for the tool to connect and read the
		// version.
		Files.writeString(new File(servers, "v80.json").toPath(), "{\"version\":\"8.0.00\"," + USERS + "}");

		TestSupport.Run run = TestSupport.run(tmp.getRoot(), servers, null, "com.midanix.FindDeprecatedCode", "-x",
				"v80", "-u", "Demo", "-p", "demo");

		// The refusal still exits with 0, and the message gives the version as 8.0.
		assertEquals(run.out, 0, run.exit);
		assertTrue(run.out, run.out.contains("Server must be 8.1 or greater to run this tool.  You are currently running 8.0"));
	}
}
