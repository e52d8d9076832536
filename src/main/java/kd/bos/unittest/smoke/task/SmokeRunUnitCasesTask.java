/*
 * Runs a list of smoke test cases in sequence on the current thread, like SmokeRunAppCasesTask,
 * but adds each case's "unitid" to the log prefix. Each case becomes a request URL, passed with
 * the caller's shared result lists to WholeSystemTest.doOneTestCaseByCaseInfo.
 */
package kd.bos.unittest.smoke.task;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import kd.bos.unittest.build.HttpClientKeepCookiesUtils;
import kd.bos.unittest.build.WholeSystemTest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SmokeRunUnitCasesTask implements ITask {
	private static final Log logger = LogFactory.getLog(SmokeRunUnitCasesTask.class);
	private final List<Map<String, Object>> caseMaps;
	private List<Map<String, Object>> lstResult;
	private List<String> lstResultWithOutCaseResult;
	private final HttpClientKeepCookiesUtils httpClient;
	private final String hostUrl;

	public SmokeRunUnitCasesTask(List<Map<String, Object>> caseMaps, List<Map<String, Object>> lstResult,
			List<String> lstResultWithOutCaseResult, HttpClientKeepCookiesUtils httpClient, String hostUrl) {
		super();
		this.caseMaps = caseMaps;
		this.lstResult = lstResult;
		this.lstResultWithOutCaseResult = lstResultWithOutCaseResult;
		this.httpClient = httpClient;
		this.hostUrl = hostUrl;
	}

	@Override
	public void execute() throws IOException {
		String threadinfo = Thread.currentThread().getName();
		// i counts from 1 within this batch, so the prefix shows the position in this list, not
		// across all tasks.
		int i = 0;
		for (Map<String, Object> caseMap : caseMaps) {
			i++;
			String caseId = (String) caseMap.get("number");

			Object appnumber = caseMap.get("appnumber");
			Object unitid = caseMap.get("unitid");
			// Falls back to "bos" without "appnumber"; the URL uses the lower-cased value.
			String appId = "bos";
			if (appnumber != null) {
				appId = (String) appnumber;
			}

			// Example prefix: "pool-1-thread-1 (FI/U01/2/8):". An absent app number or unit id
			// prints as null.
			String msg = String.format("%s (%s/%s/%s/%s):", threadinfo, appnumber, unitid, i, caseMaps.size());
			String startCaseApiUrl = hostUrl + "unittest/testByCaseId.do?caseId=" + caseId + "&appId="
					+ appId.toLowerCase();

			WholeSystemTest.doOneTestCaseByCaseInfo(caseMap, startCaseApiUrl, msg, lstResult, lstResultWithOutCaseResult,
					httpClient, hostUrl);
		}

	}

}
