/*
 * Runs a single smoke test case, so a caller can spread many cases over TaskManager's pool as one
 * task each. The caller supplies currentNo and caseSum, which only feed the log prefix.
 */
package kd.bos.unittest.smoke.task;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import kd.bos.unittest.build.HttpClientKeepCookiesUtils;
import kd.bos.unittest.build.WholeSystemTest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SmokeRunCasesTask implements ITask {
  private static final Log logger = LogFactory.getLog(SmokeRunCasesTask.class);
  private final Map<String, Object> caseMap;
  private final int currentNo;
  private final int caseSum;
  private List<Map<String, Object>> lstResult;
  private List<String> lstResultWithOutCaseResult;
  private final HttpClientKeepCookiesUtils httpClient;
  private final String hostUrl;

  public SmokeRunCasesTask(Map<String, Object> caseMap, int currentNo, int caseSum,
      List<Map<String, Object>> lstResult, List<String> lstResultWithOutCaseResult,
      HttpClientKeepCookiesUtils httpClient, String hostUrl) {
    super();
    this.caseMap = caseMap;
    this.currentNo = currentNo;
    this.caseSum = caseSum;
    this.lstResult = lstResult;
    this.lstResultWithOutCaseResult = lstResultWithOutCaseResult;
    this.httpClient = httpClient;
    this.hostUrl = hostUrl;
  }

  @Override
  public void execute() throws IOException {
    String caseId = (String) caseMap.get("number");
        
    Object appnumber = caseMap.get("appnumber");
    // Defaults to "bos" when "appnumber" is absent, and the URL uses the lower-cased value. An
    // appnumber that is not a String fails the cast.
    String appId = "bos";
    if(appnumber!=null) {
    	appId = (String)appnumber;
    }
    
    // threadinfo
    String threadinfo = Thread.currentThread().getName();

    // 日志msg
    String msg = String.format("%s (%s/%s):", threadinfo, currentNo, caseSum);

    // For case 5 of 20 the log prefix reads "worker-3 (5/20):". hostUrl is joined as-is, so it
    // must end with a separator.
    String startCaseApiUrl = hostUrl + "unittest/testByCaseId.do?caseId=" + caseId+"&appId="+appId.toLowerCase();

    // The result lists are shared references owned by the caller; this call adds to them.
    WholeSystemTest.doOneTestCaseByCaseInfo(caseMap, startCaseApiUrl, msg, lstResult,
        lstResultWithOutCaseResult, httpClient, hostUrl);
  }

}
