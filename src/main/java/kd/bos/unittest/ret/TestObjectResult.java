/*
 * Result for a whole test object. It inherits the per-case fields of TestCaseResult and adds the
 * list of method results, identifiers, an owner, counts and a status. appid, appname and
 * subSystemId start with placeholder values, so an application that was never set still reports
 * something readable. The counts are plain fields, and nothing here keeps fucSum or methodNumber
 * in step with the list size.
 */
package kd.bos.unittest.ret;

import java.util.ArrayList;
import java.util.List;

public class TestObjectResult extends TestCaseResult {

  private static final long serialVersionUID = 7489488444293854198L;

  /**
   * Named value for status; no other status constant is declared here.
   */
  public static final int STATUS_PARTIALFAILURE = 2;

  /**
   * Created empty for each instance; both add methods append, so duplicates are kept.
   */
  private List<KDCaseMethodResult> testCaseResults = new ArrayList<KDCaseMethodResult>();

  private String objectTypeId;

  /**
   * Typed Object, so any value can be stored; it shares appid's placeholder default, but the two
   * are set independently.
   */
  private Object subSystemId = "unknownAppId";

  private String caseId;

  private int fucSum;
  private int status;

  private String appid = "unknownAppId";
  private String appname = "未知应用";

  private String responser;
  private int methodNumber = 0;

  public String getResponser() {
    return responser;
  }

  public void setResponser(String responser) {
    this.responser = responser;
  }

  public String getAppid() {
    return appid;
  }

  public void setAppid(String appid) {
    this.appid = appid;
  }

  public String getAppname() {
    return appname;
  }

  public void setAppname(String appname) {
    this.appname = appname;
  }

  /**
   * 获取用例方法
   *
   * @return 获取用例方法结果列表
   */
  public List<KDCaseMethodResult> getTestCaseResults() {
    // Returns the live list, so a caller's changes alter this result.
    return testCaseResults;
  }

  /**
   * 增加测试类的用例方法
   *
   * @param result KDCaseMethodResult
   */
  public void addTestCaseResult(KDCaseMethodResult result) {
    this.testCaseResults.add(result);
  }

  /**
   * 添加用例执行结果
   *
   * @param lstResult 用例方法结果列表
   */
  public void addTestCaseResultAll(List<KDCaseMethodResult> lstResult) {
    this.testCaseResults.addAll(lstResult);
  }

  /**
   * 设置业务对象
   *
   * @param objTypeId 业务对象
   */
  public void setObjectTypeId(String objTypeId) {
    this.objectTypeId = objTypeId;
  }

  /**
   * 获取业务对象
   *
   * @return 获取业务对象
   */
  public String getObjectTypeId() {
    return this.objectTypeId;
  }

  /**
   * 设置用例ID
   *
   * @param caseId 用例ID
   */
  public void setCaseId(String caseId) {
    this.caseId = caseId;
  }

  /**
   * 获取用例ID
   *
   * @return 用例ID
   */
  public String getCaseId() {
    return this.caseId;
  }

  /**
   * 设置appId
   *
   * @param subSysId 待设置的字段
   */
  public void setSubSystemId(Object subSysId) {
    this.subSystemId = subSysId;
  }

  /**
   * 获取appId
   *
   * @return appId
   */

  public Object getSubSystemId() {
    return this.subSystemId;
  }

  /**
   * 设置功能标识
   *
   * @param fucSum 用例方法总数
   */
  public void setFucSum(int fucSum) {
    this.fucSum = fucSum;
  }

  /**
   * 获取功能标识
   *
   * @return 用例方法总数
   */
  public int getFucSum() {
    return this.fucSum;
  }

  /**
   * 设置状态
   *
   * @param status 状态
   */
  public void setStatus(int status) {
    this.status = status;
  }

  /**
   * 获取状态
   *
   * @return status
   */
  public int getStatus() {
    return this.status;
  }

  public int getMethodNumber() {
    return methodNumber;
  }

  public void setMethodNumber(int methodNumber) {
    this.methodNumber = methodNumber;
  }
}
