/*
 * Drives StartlUnitTestCase against the stub's cases and checks the results file it writes. That
 * file is a JSON list with one entry per case, holding caseId, status and per-method
 * testCaseResults. A .statistics file beside it holds the defined cases per app. The tests cover
 * each run mode, the app filters, a failed sign-in, how WholeSystemTest.doOneTestCaseByCaseInfo
 * handles one reply, and a command line with missing options.
 */
package kd.bos.unittest.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import kd.bos.ChildJvm;
import kd.bos.PlatformStubTestBase;
import kd.bos.toolkit.utils.HttpUtils;
import kd.bos.toolkit.utils.SerializationUtils;

import org.junit.Test;


public class StartlUnitTestCaseTest extends PlatformStubTestBase {

	/**
	 * The log file comes first, then the test's own options, and withLogin puts the sign-in
	 * options in front of them all.
	 */
	private String[] args(String logFile, String... more) {
		List<String> args = new ArrayList<>(Arrays.asList("-logFile", logFile));
		args.addAll(Arrays.asList(more));
		return withLogin(args.toArray(new String[0]));
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> results(String logFile) throws Exception {
		return (List<Map<String, Object>>) SerializationUtils.fromJsonString(read(logFile), List.class);
	}

	private static String read(String file) throws Exception {
		return read(new File(file));
	}

	/**
	 * Case ids are collected in a sorted set, so runs on several threads compare equal whatever
	 * order they finish in.
	 */
	private static TreeSet<Object> caseIds(List<Map<String, Object>> results) {
		TreeSet<Object> ids = new TreeSet<>();
		for (Map<String, Object> result : results) {
			ids.add(result.get("caseId"));
		}
		return ids;
	}

	@Test
	public void runsPublishedCasesAndWritesResultsAndStatistics() throws Exception {
		String logFile = new File(temp.newFolder("results"), "run-single.txt").getPath();
		StartlUnitTestCase.main(args(logFile, "-runCaseType", "single"));

		List<Map<String, Object>> results = results(logFile);
		assertEquals(new TreeSet<Object>(Arrays.asList("bos_login", "fi_voucher_delete", "fi_voucher_save", "hr_entry", "hr_salary")),
				caseIds(results));
		for (Map<String, Object> result : results) {
			if ("fi_voucher_delete".equals(result.get("caseId"))) {
				// fi_voucher_delete is the case with status 2, and its entry keeps both of its
				// method results.
				assertEquals(2, result.get("status"));
				assertEquals(2, ((List<?>) result.get("testCaseResults")).size());
			}
		}
		String statistics = read(logFile + ".statistics");
		// App case numbers are written as strings: five for fi and three for hr.
		assertTrue(statistics, statistics.contains("\"appid\":\"fi\",\"appCaseNumber\":\"5\""));
		assertTrue(statistics, statistics.contains("\"appid\":\"hr\",\"appCaseNumber\":\"3\""));
	}

	@Test
	public void eachModeRunsItsCases() throws Exception {
		// multibyapp leaves out the case without appnumber, multibyunit the one without unitid.
		Map<String, String> leftOut = new HashMap<>();
		// A null value means no case is left out, so all five must run.
		leftOut.put("multi", null);
		leftOut.put("multibyapp", "bos_login");
		leftOut.put("multibyunit", "hr_salary");
		for (Map.Entry<String, String> mode : leftOut.entrySet()) {
			// Each mode writes its own relative log file in the working directory, so the modes do
			// not read each other's results.
			String logFile = "run-" + mode.getKey() + ".txt";
			StartlUnitTestCase.main(args(logFile, "-runCaseType", mode.getKey(), "-runThreads", "2"));
			TreeSet<Object> ids = caseIds(results(logFile));
			assertEquals(mode.getKey(), mode.getValue() == null ? 5 : 4, ids.size());
			assertFalse(mode.getKey(), mode.getValue() != null && ids.contains(mode.getValue()));
		}
	}

	@Test
	public void appFiltersNarrowTheCases() throws Exception {
		// -appId lists, comma-separated, the apps whose cases run.
		StartlUnitTestCase.main(args("run-apps.txt", "-appId", "hr,bos", "-runCaseType", "single"));
		assertEquals(new TreeSet<Object>(Arrays.asList("bos_login", "hr_entry", "hr_salary")), caseIds(results("run-apps.txt")));

		// -isAllCases true also takes unpublished cases. hr is written with a leading space and
		// beside an app, xx, that has no cases, yet its cases are still left out.
		StartlUnitTestCase.main(args("run-excludes.txt", "-isAllCases", "true", "-appExcludes", "hr, xx",
				"-runCaseType", "single"));
		// the unpublished fi_report_query runs too; bos_login has no appnumber to exclude
		assertEquals(new TreeSet<Object>(Arrays.asList("bos_login", "fi_report_query", "fi_voucher_delete", "fi_voucher_save")),
				caseIds(results("run-excludes.txt")));
	}

	@Test
	public void wrongPasswordWritesAnEmptyResultList() throws Exception {
		String[] args = args("run-badpwd.txt", "-runCaseType", "single");
		args[Arrays.asList(args).indexOf("-appPwd") + 1] = "wrong";
		StartlUnitTestCase.main(args);
		// A failed sign-in still writes both files: an empty JSON list and an empty statistics
		// file.
		assertEquals("[]", read("run-badpwd.txt"));
		assertEquals("", read("run-badpwd.txt.statistics"));
	}

	@Test
	public void unusableReplyGetsAFailureEntry() throws Exception {
		HttpClientKeepCookiesUtils client = new HttpClientKeepCookiesUtils();
		// The client must hold a session before cases are requested; doLogin returns true here on
		// successful sign-in.
		assertTrue(HttpUtils.doLogin(client, hostUrl, "unittest", SECRET, "t1", "a1", "u1", null, null));
		List<Map<String, Object>> lstResult = new ArrayList<>();
		List<String> withoutCaseResult = new ArrayList<>();
		Map<String, Object> unknown = new HashMap<>();
		unknown.put("number", "no_such_case");
		unknown.put("appid", "fi");
		// The reply for no_such_case cannot be used, so a failure entry is added to lstResult in
		// its place.
		WholeSystemTest.doOneTestCaseByCaseInfo(unknown, hostUrl + "unittest/testByCaseId.do?caseId=no_such_case&appId=fi",
				"", lstResult, withoutCaseResult, client, hostUrl);
		Map<String, Object> known = new HashMap<>();
		known.put("number", "hr_salary");
		WholeSystemTest.doOneTestCaseByCaseInfo(known, hostUrl + "unittest/testByCaseId.do?caseId=hr_salary&appId=hr",
				"", lstResult, withoutCaseResult, client, hostUrl);

		assertEquals(2, lstResult.size());
		// The failure entry has status 1 and completed false, and takes its appid from the case
		// info passed in.
		assertEquals(1, lstResult.get(0).get("status"));
		assertEquals(false, lstResult.get(0).get("completed"));
		assertEquals("fi", lstResult.get(0).get("appid"));
		assertEquals(0, lstResult.get(1).get("status"));
		// only the usable reply goes to the statistics request
		assertEquals(1, withoutCaseResult.size());
		// The statistics copy of the usable reply has its testCaseResults removed.
		assertNull(SerializationUtils.<Map<String, Object>>fromJsonString(withoutCaseResult.get(0), Map.class).get("testCaseResults"));
	}

	@Test
	public void missingOptionsLogTheUsageAndSendNoRequest() throws Exception {
		try (ServerSocket host = new ServerSocket(0)) {
			// Only -logFile, -hostUrl and -userId are given, which is too few to run, so the
			// program must log its usage text without contacting the host.
			ChildJvm run = ChildJvm.run(StartlUnitTestCase.class.getName(), "-logFile", "run-usage.txt", "-hostUrl",
					"http://127.0.0.1:" + host.getLocalPort() + "/", "-userId", "u1");
			assertTrue(run.output, run.output.contains("正确参数格式"));
			// The child has ended, so any connection it made would already be waiting in the
			// backlog and accept would return it at once; a timeout within 500 ms therefore shows
			// that none was made.
			host.setSoTimeout(500);
			try {
				host.accept().close();
				throw new AssertionError("a request was sent");
			} catch (SocketTimeoutException expected) {
				// nothing connected
			}
		}
	}
}
