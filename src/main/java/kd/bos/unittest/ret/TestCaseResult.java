/*
 * Serializable result for a test case, with the same fields and methods as KDCaseMethodResult but
 * no shared type; TestObjectResult extends it. getConsumeTime derives elapsed time from the start
 * and end dates; nothing sets it directly.
 */
package kd.bos.unittest.ret;

import java.io.Serializable;
import java.util.Date;

public class TestCaseResult implements Serializable {

  private static final long serialVersionUID = -948363885973675294L;

  private String name;
  private String methodName;
  private String message;
  private Date startTime;
  private Date endTime;
  /**
   * Written only by getConsumeTime, so it is 0 until that method has run once.
   */
  private long consumeTime;
  private boolean completed;

  /**
   * 设置用例名称
   *
   * @param sName 用例名称
   */
  public void setName(String sName) {
    this.name = sName;
  }

  /**
   * 获取用例名称
   *
   * @return 用例名称
   */
  public String getName() {
    return this.name;
  }

  /**
   * 设置用例方法名称
   *
   * @param sMethodName 用例方法名称
   */
  public void setMethodName(String sMethodName) {
    this.methodName = sMethodName;
  }

  /**
   * 获取用例方法名称
   *
   * @return 用例方法名称
   */
  public String getMethodName() {
    return this.methodName;
  }

  /**
   * 设置用例消息
   *
   * @param sMessage 用例消息
   */
  public void setMessage(String sMessage) {
    this.message = sMessage;
  }

  /**
   * 获取用例消息
   *
   * @return 用例消息
   */
  public String getMessage() {
    return this.message;
  }

  /**
   * 设置用例开始时间
   *
   * @param date Date
   */
  public void setStartTime(Date date) {
    this.startTime = date;
  }

  /**
   * 获取用例开始时间
   *
   * @return 用例开始时间
   */
  public Date getStartTime() {
    return this.startTime;
  }

  /**
   * 设置用例结束时间
   *
   * @param date Date
   */
  public void setEndTime(Date date) {
    this.endTime = date;
  }

  /**
   * 获取用例结束时间
   *
   * @return 用例结束时间
   */
  public Date getEndTime() {
    return this.endTime;
  }

  /**
   * 计算并获取用例消耗时间
   *
   * @return 用例消耗时间 long
   */
  public long getConsumeTime() {
    // 获取时间单位是毫秒
    // Both dates are required. End 7200 ms and start 5000 ms give 2200, which is cached here and
    // returned; every call recomputes from the current dates.
    this.consumeTime = endTime.getTime() - this.startTime.getTime();
    return consumeTime;
  }

  /**
   * 设置用例执行是否完成
   *
   * @param bool 用例执行完成状态
   */
  public void setCompleted(boolean bool) {
    this.completed = bool;
  }

  /**
   * 获取用例执行是否完成标识
   *
   * @return 获取用例执行完成状态
   */
  public boolean getCompleted() {
    return this.completed;
  }

}
