package com.midanix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a program's main in a child JVM, against a folder of AR server state files, as a user starts
 * it; the child never outlives the call.
 */
final class TestSupport {
	static final File ROOT = new File(System.getProperty("user.dir"));

	/** The output and exit code of one run. */
	static final class Run {
		final int exit;
		final String out;

		Run(int exit, String out) {
			this.exit = exit;
			this.out = out;
		}
	}

	/** Copies the demo servers of stubs/servers into dir, so a test changes only its copy. */
	static File demoServers(File dir) throws IOException {
		dir.mkdirs();
		for (File f : new File(ROOT, "stubs/servers").listFiles())
			if (f.getName().endsWith(".json"))
				Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		return dir;
	}

	static Run run(File workDir, File servers, String input, String mainClass, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "-Darserver.dir=" + servers.getAbsolutePath(), mainClass));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).directory(workDir).redirectErrorStream(true).start();
		try (OutputStream in = p.getOutputStream()) {
			if (input != null)
				in.write(input.getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Thread reader = new Thread(() -> {
			try (InputStream s = p.getInputStream()) {
				s.transferTo(out);
			} catch (IOException e) {
			}
		});
		reader.start();
		try {
			if (!p.waitFor(120, TimeUnit.SECONDS))
				throw new AssertionError("timed out: " + cmd);
		} finally {
			p.destroyForcibly();
			reader.join(5000);
		}
		return new Run(p.exitValue(), out.toString(StandardCharsets.UTF_8.name()));
	}
}
