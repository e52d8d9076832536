package kd.bos;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a main class in a child JVM on the test class path: for programs that end with
 * System.exit and for servers that a test must be able to stop.
 */
public final class ChildJvm {

	public final int exitCode;
	public final String output;

	private ChildJvm(int exitCode, String output) {
		this.exitCode = exitCode;
		this.output = output;
	}

	/** Starts the program; its output goes to the log file. */
	public static Process start(File log, List<String> jvmOptions, String mainClass, String... args) throws IOException {
		List<String> command = new ArrayList<>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-Dfile.encoding=UTF-8");
		command.addAll(jvmOptions);
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(mainClass);
		command.addAll(Arrays.asList(args));
		return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
	}

	/** Runs the program to its end and returns its exit status and output. */
	public static ChildJvm run(List<String> jvmOptions, String mainClass, String... args) throws Exception {
		File log = File.createTempFile("child", ".log");
		try {
			Process process = start(log, jvmOptions, mainClass, args);
			if (!process.waitFor(60, TimeUnit.SECONDS)) {
				process.destroyForcibly();
				throw new AssertionError(mainClass + " did not end");
			}
			return new ChildJvm(process.exitValue(), new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
		} finally {
			log.delete();
		}
	}

	public static ChildJvm run(String mainClass, String... args) throws Exception {
		return run(new ArrayList<String>(), mainClass, args);
	}
}
