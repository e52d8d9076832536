/*
 * Tests ExecutionDataToWebApiServer end to end and in parts. The end-to-end test lets
 * StartlUnitTestCase write a results file, then merges it with the HTML report. It checks both the
 * upload to the given sub-URL and the one to the report platform. The other test builds a results
 * file by hand to trace how cases are totalled per group and how only the report's groups survive
 * the merge.
 */
package kd.bos.unittest.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.PlatformStubTestBase;
import kd.bos.unittest.coverage.AllUnitCaseReportViewByGroudNameBean;
import kd.bos.unittest.coverage.UnitCaseReportViewByGroudNameBean;

import org.junit.Test;

import stubs.PlatformServerStub;

public class ExecutionDataToWebApiServerTest extends PlatformStubTestBase {

	static final String REPORTS = new File(BASEDIR, "src/test/resources/reports").getPath();

	@SuppressWarnings("unchecked")
	private static Map<String, Object> group(Map<String, Object> data, int index) {
		return ((List<Map<String, Object>>) data.get("groupentity")).get(index);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void uploadsCoverageMergedWithTheResultsFiles() throws Exception {
		// The results file is named without a folder, so -txtpath "." with -txtfilter merge-run
		// finds it in the working directory.
		StartlUnitTestCase.main(withLogin("-logFile", "merge-run.txt", "-runCaseType", "single"));
		ExecutionDataToWebApiServer.main(withLogin("-html", REPORTS + "/jacoco-index.html", "-txtpath", ".",
				"-txtfilter", "merge-run", "-appgroupxmlpath", REPORTS + "/appgroup.xml", "-coverType", "junit",
				"-datetime", "2026-12-01 08:30:00", "-htype", "post", "-suburl", "kapi/unittest/report",
				"-unitRepotUrl", hostUrl + PlatformServerStub.REPORT_PLATFORM_PATH));

		List<Map<String, Object>> uploads = uploads();
		assertEquals(2, uploads.size());
		Map<String, Object> data = (Map<String, Object>) uploads.get(0).get("data");
		assertEquals("2026-12-01 08:30:00", data.get("reportdatetime"));
		// 1000 covered lines of 1250 give an overall coverage of 80.
		assertEquals(1250, data.get("allcodeline"));
		assertEquals(1000, data.get("allcodecoverline"));
		assertEquals("80", data.get("allcoverage"));
		assertEquals("90", data.get("allMethodCoverageRatio"));
		assertEquals("70", data.get("allBranchesCoverageRatio"));
		// fi: 4 methods, 3 passed, 275 ms, 5 defined; hr: 3 methods, 1 passed, 60 ms, 3 defined
		assertEquals(7, data.get("allcase"));
		assertEquals(4, data.get("allsuccesscase"));
		assertEquals(8, data.get("alldefinedcase"));
		assertEquals("57.14", data.get("allpassrate"));
		assertEquals("335", data.get("alltimespend"));
		Map<String, Object> fi = group(data, 0);
		assertEquals("财务组", fi.get("name"));
		assertEquals("85", fi.get("coverage"));
		assertEquals("91.67", fi.get("methodCoverageRatio"));
		assertEquals("75", fi.get("branchCoverageRatio"));
		// Group rates use the same rule: 3 of 4 gives 75 here, and 1 of 3 gives 33.33 for hr.
		assertEquals("75", fi.get("passrate"));
		assertEquals(5, fi.get("definedcases"));
		assertEquals(275, fi.get("timespend"));
		Map<String, Object> hr = group(data, 1);
		assertEquals("0", hr.get("branchCoverageRatio"));
		assertEquals("33.33", hr.get("passrate"));

		// the report platform gets the coverage of the HTML alone
		Map<String, Object> platform = uploads.get(1);
		assertEquals("junit", platform.get("coverType"));
		// The platform upload carries no case counts and has its own report time rather than the
		// -datetime value.
		assertEquals(0, platform.get("allcase"));
		assertEquals("85", group(platform, 0).get("coverage"));
		assertNotEquals("2026-12-01 08:30:00", platform.get("reportdatetime"));
	}

	@Test
	public void resultsAreTotalledPerMappedGroupAndMergedByName() throws Exception {
		File dir = temp.newFolder("results");
		// Only fi is mapped to a group, so crm's cases go to the group read below as unknown. fi
		// has status 0 and no per-method results; crm has status 2 with one of its three methods
		// completed.
		Files.write(new File(dir, "r1.txt").toPath(), ("[{\"appid\":\"fi\",\"fucSum\":2,\"status\":0,\"consumeTime\":10},"
				+ "{\"appid\":\"crm\",\"fucSum\":3,\"status\":2,\"consumeTime\":5,\"testCaseResults\":"
				+ "[{\"completed\":true},{\"completed\":false},{\"completed\":false}]}]").getBytes(StandardCharsets.UTF_8));
		// The file named after the results file plus .statistics gives crm four defined cases.
		Files.write(new File(dir, "r1.txt.statistics").toPath(),
				"[{\"appid\":\"crm\",\"appCaseNumber\":\"4\"}]".getBytes(StandardCharsets.UTF_8));

		Map<String, UnitCaseReportViewByGroudNameBean> groups = ExecutionDataToWebApiServer.analysisTxtsToObject(
				dir.getPath(), "r1", Collections.<String, Object>singletonMap("fi", "财务组"));
		// With status 0, both fi cases count as passed, which gives 100.
		assertEquals("100", groups.get("财务组").getPassrate());
		UnitCaseReportViewByGroudNameBean unknown = groups.get("未知组");
		// crm's three method results make up the cases, and the one completed result is the only
		// pass: 1 of 3 gives 33.33.
		assertEquals(3, unknown.getCases());
		assertEquals(1, unknown.getSuccesscases());
		assertEquals("33.33", unknown.getPassrate());
		assertEquals(4, unknown.getDefinedcases());

		AllUnitCaseReportViewByGroudNameBean data = ExecutionDataToWebApiServer.analysisHtmlToObject(REPORTS + "/jacoco-index.html");
		ExecutionDataToWebApiServer.mergeAnalysis(data, groups);
		// only the HTML groups stay: 财务组 takes its counts, HR组 keeps zero, 未知组 is dropped
		assertEquals(2, data.getGroupentity().size());
		// Totals come from the surviving groups only, so the unknown group's three cases add
		// nothing: 2 cases, 2 passed, 10 ms.
		assertEquals(2, data.getGroupentity().get(0).getCases());
		assertEquals(0, data.getGroupentity().get(1).getCases());
		assertEquals(2, data.getAllcase());
		assertEquals("100", data.getAllpassrate());
		assertEquals("10", data.getAlltimespend());
	}
}
