/*
 * Starts the monitor daemon in its own JVM with a generated config and watches it only from
 * outside. A socket probe on the monitor port tells whether it reports the server online. A
 * loopback SMTP listener records each mail subject, and the mid-tier test adds a local HTTP
 * server. Each test changes the environment or a config value while the daemon runs, then polls
 * until the daemon's visible behaviour matches. setUp must run before start, because the config
 * written there needs the chosen monitor and SMTP ports.
 */
package com.midanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The monitor service in a child JVM, with loopback ports for its monitor port, mail and mid-tier. */
public class DaemonTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final List<Process> children = new ArrayList<Process>();
	/**
	 * Synchronized because the mail thread adds subjects while the test thread reads them.
	 */
	private final List<String> subjects = Collections.synchronizedList(new ArrayList<String>());
	private ServerSocket smtp;
	private HttpServer http;
	private File servers, config, log;
	private int monitorPort;

	@Before
	public void setUp() throws Exception {
		servers = TestSupport.demoServers(tmp.newFolder("servers"));
		log = new File(tmp.getRoot(), "daemon.log");
		// Binding to port 0 gives a free port number. The socket is closed right away so that the
		// child daemon can bind that port itself.
		try (ServerSocket s = new ServerSocket(0)) {
			monitorPort = s.getLocalPort();
		}
		// serveMail accepts connections on this socket from a daemon thread, so the listener never
		// keeps the JVM alive.
		smtp = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread mail = new Thread(this::serveMail);
		mail.setDaemon(true);
		mail.start();
	}

	@After
	public void tearDown() throws Exception {
		for (Process p : children) {
			// waitFor makes sure each child has ended before the temporary folder it writes into
			// is removed.
			p.destroyForcibly();
			p.waitFor();
		}
		smtp.close();
		if (http != null)
			http.stop(0);
	}

	@Test
	public void arServerAnswersOnPortGoesOfflineWhenUnreachableAndMailsEachChange() throws Exception {
		start();
		await(this::answers);

		File state = new File(servers, "demo.json"), away = new File(tmp.getRoot(), "demo.json");
		// The child reads its servers from this folder through -Darserver.dir, so moving demo.json
		// away makes the demo server unreachable.
		Files.move(state.toPath(), away.toPath());
		await(() -> subjects.contains("demo going offline") && !answers());
		String text = Files.readString(log.toPath());
		int takenDown = text.indexOf("Taking monitoring port down");
		// Cuts the log from the last Server Online before the port went down up to that point, so
		// only the failures of this outage are counted.
		String failures = text.substring(text.lastIndexOf("Server Online", takenDown), takenDown);
		// With limit -1, split keeps trailing pieces, so the piece count minus one is the number
		// of matches. Three failures match the downThreshold of 3 set in writeConfig.
		assertEquals(text, 3, failures.split("Server Down \\(demo\\).*Cannot establish", -1).length - 1);

		Files.move(away.toPath(), state.toPath());
		await(this::answers);
		// The expected list shows one mail per change, including the first one sent when the
		// daemon comes online at start-up.
		await(() -> subjects.size() == 3);
		assertEquals(List.of("demo coming online", "demo going offline", "demo coming online"), subjects);
	}

	@Test
	public void midtierIsCheckedWithBasicAuthenticationAndFollowsConfigChanges() throws Exception {
		String auth = "Basic " + Base64.getEncoder().encodeToString("Demo:demo".getBytes(StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Answers 200 only for /arsys/home with the expected Basic header. Any other path or
		// credentials get 404, and -1 sends no body.
		http.createContext("/", x -> {
			boolean ok = x.getRequestURI().getPath().equals("/arsys/home")
					&& auth.equals(x.getRequestHeaders().getFirst("Authorization"));
			x.sendResponseHeaders(ok ? 200 : 404, -1);
			x.close();
		});
		http.start();
		String url = "http://127.0.0.1:" + http.getAddress().getPort();

		start("monitor", "midtier", "url", url + "/arsys/home");
		await(this::answers);

		// Edits the config of the already running daemon. The daemon is then expected to check the
		// new address and take the port down.
		setting("url", url + "/arsys/gone");
		await(() -> Files.readString(log.toPath()).contains("Taking monitoring port down") && !answers());
		assertTrue(Files.readString(log.toPath()).contains("HTTP response code 404 from " + url + "/arsys/gone"));
	}

	@Test
	public void rasValueIsReadSavedAndUsedToLogIn() throws Exception {
		start("useRAS", "true");
		await(this::answers);

		// After start-up the saved config must hold the RAS value, with user and pass emptied.
		String saved = Files.readString(config.toPath());
		assertTrue(saved, saved.contains("\nRASValue=ras-demo\n") && saved.contains("\nuser=\n")
				&& saved.contains("\npass=\n"));
		assertTrue(Files.readString(log.toPath()).contains("Using RAS Value to connect"));
	}

	@Test
	public void wrongMonitorOrBlankServerExits() throws Exception {
		// These runs wait for the daemon to exit. An unknown monitor type exits with 2 and a blank
		// server with 3. Each writeConfig starts again from the shipped file, so the second run
		// has the default monitor.
		writeConfig("monitor", "ldap");
		TestSupport.Run run = TestSupport.run(tmp.getRoot(), servers, null, "com.midanix.Daemon", "-c", config.getPath());
		assertEquals(run.out, 2, run.exit);

		writeConfig("server", "");
		run = TestSupport.run(tmp.getRoot(), servers, null, "com.midanix.Daemon", "-c", config.getPath());
		assertEquals(run.out, 3, run.exit);
	}

	@Test
	public void runsWithoutMailSettings() throws Exception {
		// A null value drops each mail key. The daemon must still answer on its port and send no
		// mail.
		start("smtpServer", null, "smtpPort", null, "authType", null);
		await(this::answers);
		assertTrue(subjects.isEmpty());
	}

	/** The shipped config.properties with loopback ports, one-second checks and the given settings. */
	private void writeConfig(String... settings) throws IOException {
		config = new File(tmp.getRoot(), "config.properties");
		Files.copy(new File(TestSupport.ROOT, "003_midanix/config.properties").toPath(), config.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// One-second checks and a threshold of 3 keep the outage test well inside the 30-second
		// await limit.
		setting("monitorPort", "" + monitorPort, "checkIntervalWhenUp", "1", "checkIntervalWhenDown", "1",
				"downThreshold", "3", "smtpServer", "127.0.0.1", "smtpPort", "" + smtp.getLocalPort());
		setting(settings);
	}

	/** Sets each key to its value; a null value drops the key. */
	private void setting(String... settings) throws IOException {
		String text = Files.readString(config.toPath());
		// (?m) makes ^ and $ match at each line, so only a line starting with key= is replaced. A
		// null value leaves an empty line in its place.
		for (int i = 0; i < settings.length; i += 2)
			text = text.replaceAll("(?m)^" + settings[i] + "=.*$", settings[i + 1] == null ? "" : settings[i] + "=" + settings[i + 1]);
		Files.writeString(config.toPath(), text);
	}

	private void start(String... settings) throws IOException {
		writeConfig(settings);
		// The child uses this JVM and class path and writes both of its output streams to
		// daemon.log, which the tests read.
		children.add(new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "-Darserver.dir=" + servers.getAbsolutePath(),
				"com.midanix.Daemon", "-c", config.getPath()).directory(tmp.getRoot()).redirectErrorStream(true)
				.redirectOutput(log).start());
	}

	/** Whether the monitor port answers that the server is online. */
	private boolean answers() {
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), monitorPort)) {
			s.setSoTimeout(2000);
			// The daemon sends one status line to each connection. A refused connection, no line
			// within 2 seconds, or any other line all count as not answering.
			String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
			return line != null && line.startsWith("Server Online: ");
		} catch (IOException e) {
			return false;
		}
	}

	private void await(Callable<Boolean> condition) throws Exception {
		// Checks the condition first, then again every 100 ms. After 30 seconds it fails and
		// includes the whole daemon log.
		for (long end = System.currentTimeMillis() + 30000; !condition.call(); Thread.sleep(100))
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out; log:\n" + Files.readString(log.toPath()));
	}

	/** A loopback SMTP listener that keeps the subject of each mail. */
	private void serveMail() {
		// accept throws once tearDown closes the socket. The empty catch swallows that, and this
		// check then ends the loop.
		while (!smtp.isClosed()) {
			try (Socket c = smtp.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
				PrintWriter out = new PrintWriter(c.getOutputStream(), true);
				out.print("220 test\r\n");
				out.flush();
				boolean data = false;
				for (String line; (line = in.readLine()) != null;) {
					if (data) {
						// "Subject: " is 9 characters long, so the rest of the line is the subject
						// text.
						if (line.startsWith("Subject: "))
							subjects.add(line.substring(9));
						// A line holding only "." ends the message body and is answered with 250.
						data = !line.equals(".");
						if (!data)
							out.print("250 ok\r\n");
					} else if (line.toUpperCase().startsWith("DATA")) {
						data = true;
						out.print("354 go on\r\n");
					} else {
						// QUIT gets 221, and every other command gets 250.
						out.print(line.toUpperCase().startsWith("QUIT") ? "221 bye\r\n" : "250 ok\r\n");
					}
					out.flush();
				}
			} catch (IOException e) {
			}
		}
	}
}
