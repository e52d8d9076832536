/*
 * Gives each test its own stub platform server on a free port, plus a temporary folder where the
 * stub stores each request body it receives. Subclasses build command lines with withLogin and
 * read the received bodies back with uploads. Both need hostUrl and uploadFolder, so startStub
 * must have run first.
 */
package kd.bos;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.toolkit.utils.SerializationUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import stubs.PlatformServerStub;

/** Starts the platform-server stand-in on a free port before each test and stops it after. */
public abstract class PlatformStubTestBase {

	/**
	 * The stub is started with this secret, and withLogin passes it as -appPwd, so sign-in
	 * succeeds unless a test overwrites that value.
	 */
	protected static final String SECRET = "test-secret";
	protected static final File BASEDIR = new File(System.getProperty("basedir", "."));

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	protected PlatformServerStub stub;
	protected String hostUrl;
	protected File uploadFolder;

	@Before
	public void startStub() throws Exception {
		uploadFolder = temp.newFolder("uploads");
		stub = new PlatformServerStub(SECRET, new File(BASEDIR, "stubs/cases.json"), uploadFolder);
		// Port 0 lets the stub bind any free port, and start returns the port it bound; the
		// trailing slash lets callers append sub-paths directly.
		hostUrl = "http://127.0.0.1:" + stub.start(0) + "/";
	}

	@After
	public void stopStub() {
		stub.stop();
	}

	/** The sign-in options with the given ones after them. */
	protected String[] withLogin(String... more) {
		List<String> args = new ArrayList<>(Arrays.asList("-hostUrl", hostUrl, "-tenantId", "t1", "-accountId", "a1",
				"-userId", "u1", "-appNumber", "unittest", "-appPwd", SECRET));
		args.addAll(Arrays.asList(more));
		return args.toArray(new String[0]);
	}

	/** What the stand-in received, in order of arrival. */
	protected List<Map<String, Object>> uploads() throws Exception {
		File[] files = uploadFolder.listFiles();
		// listFiles gives no fixed order, so the files are sorted by name to give arrival order.
		Arrays.sort(files);
		List<Map<String, Object>> uploads = new ArrayList<>();
		for (File file : files) {
			uploads.add(SerializationUtils.<Map<String, Object>>fromJsonString(read(file), Map.class));
		}
		return uploads;
	}

	protected static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
