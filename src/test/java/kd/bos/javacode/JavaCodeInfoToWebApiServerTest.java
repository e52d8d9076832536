/*
 * Sends a prepared code-count JSON file to the stub through JavaCodeInfoToWebApiServer, once with
 * get and once with post. It also checks that a tab-separated text that is not JSON makes the
 * program exit with status 1.
 */
package kd.bos.javacode;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import kd.bos.ChildJvm;
import kd.bos.PlatformStubTestBase;
import kd.bos.toolkit.utils.SerializationUtils;

import org.junit.Test;

public class JavaCodeInfoToWebApiServerTest extends PlatformStubTestBase {

	private static final String CODEINFO = new File(BASEDIR, "src/test/resources/reports/codeinfo.txt").getPath();

	@Test
	public void getAndPostUploadTheSameJson() throws Exception {
		JavaCodeInfoToWebApiServer.main(withLogin("-txtpath", CODEINFO, "-htype", "get", "-suburl", "kapi/code/info"));
		JavaCodeInfoToWebApiServer.main(withLogin("-txtpath", CODEINFO, "-htype", "post", "-suburl", "kapi/code/info"));

		List<Map<String, Object>> uploads = uploads();
		assertEquals(2, uploads.size());
		// The stored upload must equal the file's own JSON parsed to a map, and the get and post
		// uploads must equal each other.
		assertEquals(SerializationUtils.fromJsonString(read(new File(CODEINFO)), Map.class), uploads.get(0));
		assertEquals(uploads.get(0), uploads.get(1));
	}

	@Test
	public void contentThatIsNotJsonIsRejected() throws Exception {
		File text = temp.newFile("cloc.txt");
		Files.write(text.toPath(), "Java\t120\t10\t20\t90".getBytes(StandardCharsets.UTF_8));
		// Run in a child JVM so the exit status can be read; if the status differs, the child's
		// output becomes the assertion message.
		ChildJvm run = ChildJvm.run(JavaCodeInfoToWebApiServer.class.getName(),
				withLogin("-txtpath", text.getPath(), "-htype", "post", "-suburl", "kapi/code/info"));
		assertEquals(run.output, 1, run.exitCode);
	}
}
