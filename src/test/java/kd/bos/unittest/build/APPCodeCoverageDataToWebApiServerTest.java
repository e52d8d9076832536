/*
 * Runs APPCodeCoverageDataToWebApiServer against the HTML coverage report shared with
 * ExecutionDataToWebApiServerTest. A good run sends one upload per group of the report. A wrong
 * password ends the child JVM with status 1 and sends nothing.
 */
package kd.bos.unittest.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.ChildJvm;
import kd.bos.PlatformStubTestBase;

import org.junit.Test;

public class APPCodeCoverageDataToWebApiServerTest extends PlatformStubTestBase {

	private String[] args() {
		return withLogin("-html", ExecutionDataToWebApiServerTest.REPORTS + "/jacoco-index.html", "-featurename", "f1",
				"-appId", "fi", "-htype", "post", "-suburl", "kapi/app/coverage");
	}

	@Test
	@SuppressWarnings("unchecked")
	public void uploadsOneReportPerGroup() throws Exception {
		APPCodeCoverageDataToWebApiServer.main(args());

		List<Map<String, Object>> uploads = uploads();
		assertEquals(2, uploads.size());
		// Each upload carries its group under data, with appId and featureName taken from the
		// command line.
		Map<String, Object> fi = (Map<String, Object>) uploads.get(0).get("data");
		assertEquals("财务组", fi.get("name"));
		assertEquals(1000, fi.get("codeline"));
		assertEquals(850, fi.get("codecoverline"));
		// Coverage is covered lines over lines as a percent, so 850 of 1000 gives 85.
		assertEquals("85", fi.get("coverage"));
		assertEquals("fi", fi.get("appId"));
		assertEquals("f1", fi.get("featureName"));
		assertEquals("HR组", ((Map<String, Object>) uploads.get(1).get("data")).get("name"));
	}

	@Test
	public void failedUploadExitsWithOne() throws Exception {
		String[] args = args();
		// Overwrites the value after -appPwd, so sign-in at the stub fails.
		args[Arrays.asList(args).indexOf("-appPwd") + 1] = "wrong";
		ChildJvm run = ChildJvm.run(APPCodeCoverageDataToWebApiServer.class.getName(), args);
		assertEquals(run.output, 1, run.exitCode);
		assertTrue(uploads().isEmpty());
	}
}
