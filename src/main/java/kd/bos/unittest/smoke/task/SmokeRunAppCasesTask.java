/*
 * Runs a batch of smoke test cases one after another on the current thread. It turns each case map
 * into a request URL and hands it to WholeSystemTest.doOneTestCaseByCaseInfo. The result lists
 * belong to the caller and are passed by reference, so every task built with the same lists adds
 * to them.
 */
package kd.bos.unittest.smoke.task;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import kd.bos.unittest.build.HttpClientKeepCookiesUtils;
import kd.bos.unittest.build.WholeSystemTest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SmokeRunAppCasesTask implements ITask {
	private static final Log logger = LogFactory.getLog(SmokeRunAppCasesTask.class);
	private final List<Map<String, Object>> caseMaps;
	private List<Map<String, Object>> lstResult;
	private List<String> lstResultWithOutCaseResult;
	private final HttpClientKeepCookiesUtils httpClient;
	private final String hostUrl;

	public SmokeRunAppCasesTask(List<Map<String, Object>> caseMaps, List<Map<String, Object>> lstResult,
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
		int i = 0;
		for (Map<String, Object> caseMap : caseMaps) {
			i++;
			String caseId = (String) caseMap.get("number");
			
			Object appnumber = caseMap.get("appnumber");
			// Falls back to "bos" when the case has no "appnumber". The URL uses the lower-cased
			// value, so "FI" becomes "fi".
			String appId = "bos";
			if(appnumber!=null) {
				appId = (String)appnumber;
			}
			
			// Log prefix with the thread name, the raw app number, the position and the batch
			// size, for example "pool-1-thread-2 (FI/3/10):". A missing app number prints as null.
			String msg = String.format("%s (%s/%s/%s):", threadinfo,appnumber,i, caseMaps.size());
			// hostUrl is joined without a separator, so it must already end with one.
			String startCaseApiUrl = hostUrl + "unittest/testByCaseId.do?caseId=" + caseId+"&appId="+appId.toLowerCase();

			WholeSystemTest.doOneTestCaseByCaseInfo(caseMap, startCaseApiUrl, msg, lstResult, lstResultWithOutCaseResult,
					httpClient, hostUrl);
		}

	}

}
