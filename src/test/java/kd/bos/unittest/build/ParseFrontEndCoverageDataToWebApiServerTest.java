/*
 * Runs ParseFrontEndCoverageDataToWebApiServer in a child JVM against a front-end coverage HTML
 * report and reads its exit status and output. A good run exits 0 and uploads the totals as one
 * group. Missing sign-in options or an unreadable report make it exit 1 and upload nothing.
 */
package kd.bos.unittest.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import kd.bos.ChildJvm;
import kd.bos.PlatformStubTestBase;

import org.junit.Test;

public class ParseFrontEndCoverageDataToWebApiServerTest extends PlatformStubTestBase {

	private static final String MAIN = ParseFrontEndCoverageDataToWebApiServer.class.getName();

	@Test
	@SuppressWarnings("unchecked")
	public void uploadsTheSummary() throws Exception {
		ChildJvm run = ChildJvm.run(MAIN, withLogin("-parseUrl", ExecutionDataToWebApiServerTest.REPORTS + "/istanbul-index.html",
				"-suburl", "kapi/frontend/coverage", "-htype", "post"));
		// The child's output becomes the assertion message, so a failed run shows why it failed.
		assertEquals(run.output, 0, run.exitCode);

		Map<String, Object> data = (Map<String, Object>) uploads().get(0).get("data");
		assertEquals(180, data.get("allcodeline"));
		assertEquals(155, data.get("allcodecoverline"));
		// 155 of 180 lines give 86.11 to two places, and 32 of 40 methods give 80.
		assertEquals("86.11", data.get("allcoverage"));
		assertEquals(40, data.get("allMethods"));
		assertEquals(32, data.get("allCoveredMethods"));
		assertEquals("80", data.get("allMethodCoverageRatio"));
		assertEquals("70", data.get("allBranchesCoverageRatio"));
		// The whole report becomes a single group with the same line count as the totals.
		Map<String, Object> group = ((List<Map<String, Object>>) data.get("groupentity")).get(0);
		assertEquals("前端技术项目组", group.get("name"));
		assertEquals(180, group.get("codeline"));
	}

	@Test
	public void missingOptionsExitWithOne() throws Exception {
		// Of the sign-in options only hostUrl is given, so the program names tenantId, userId,
		// accountId, appNumber and appPwd as missing, and no upload reaches the stub.
		ChildJvm run = ChildJvm.run(MAIN, "-parseUrl", "index.html", "-hostUrl", hostUrl, "-suburl", "x");
		assertEquals(1, run.exitCode);
		assertTrue(run.output, run.output.contains("参数tenantId,userId,accountId,appNumber,appPwd,不能为空！"));
		assertTrue(uploads().isEmpty());
	}

	@Test
	public void anUnreadableReportExitsWithOneAndUploadsNothing() throws Exception {
		ChildJvm run = ChildJvm.run(MAIN, withLogin("-parseUrl", "no-such-index.html", "-suburl", "kapi/frontend/coverage",
				"-htype", "post"));
		assertEquals(run.output, 1, run.exitCode);
		// The sign-in options are complete here, so the exit comes from the missing report file
		// alone.
		assertTrue(uploads().isEmpty());
	}
}
