/*
 * Runs a whole-system pass of server-side unit test cases from the command line. It parses
 * options, logs in over HTTP with one cookie-keeping client, fetches a JSON list of cases and runs
 * them in one of four modes. It then posts the gathered results back for per-app statistics. The
 * case list comes from getAllCases or getPublishedCases, and cases run through
 * doOneTestCaseByCaseInfo or the task classes, which all append into the same two synchronized
 * result lists and share the logged-in client. The static fields hostUrl, logPath and
 * formCoverPath are set during a run, so overlapping calls would share them.
 */
package kd.bos.unittest.build;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.toolkit.utils.FileUtils;
import kd.bos.toolkit.utils.HttpUtils;
import kd.bos.toolkit.utils.SerializationUtils;
import kd.bos.toolkit.utils.StringUtils;
import kd.bos.unittest.ret.TestObjectResult;
import kd.bos.unittest.smoke.task.ITask;
import kd.bos.unittest.smoke.task.SmokeRunAppCasesTask;
import kd.bos.unittest.smoke.task.SmokeRunCasesTask;
import kd.bos.unittest.smoke.task.SmokeRunUnitCasesTask;
import kd.bos.unittest.smoke.task.TaskManager;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WholeSystemTest {
	/**
	 * Names of the options read in more than one place; the other options are read by literal
	 * name.
	 */
	private static final String OPTION_HOST_URL = "hostUrl";

	private static final String OPTION_TENANT_ID = "tenantId";
	private static final String OPTION_USER_ID = "userId";
	private static final String OPTION_APP_ID = "appId";
	private static final String OPTION_IS_ALL_CASES = "isAllCases";
	private static final String OPTION_RUN_THREADS = "runThreads";
	private static final String SYSTEM_LINE_SEPARATOR = "line.separator";

	private static final String OPTION_APP_NUMBER = "appNumber";

	/**
	 * Set from -hostUrl and given a trailing slash, so endpoint paths are appended to it directly.
	 */
	private static String hostUrl;

	/**
	 * Assigned only inside doCheckParams from -logFile; the finally block writes the full result
	 * JSON here.
	 */
	private static String logPath;

	/**
	 * Derived as logPath plus ".statistics", e.g. run.log gives run.log.statistics; receives the
	 * statistics reply.
	 */
	private static String formCoverPath;

	private static final Log logger = LogFactory.getLog(WholeSystemTest.class);

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Errors are logged, never thrown. Because the early returns sit inside the try, the finally
	 * block still runs, so a failed login still writes an empty result list to the log file.
	 */
	public static void startAllUnittest(String[] args) {
		// formCoverResult stays "" unless the statistics call completes, and that value is what
		// the finally block writes.
		String outResult = "";
		String formCoverResult = "";
		// 保存后台返回的初步结果，因为内容太多，日志中只打印前20KB，全部内容保存到日志文件中
		List<Map<String, Object>> lstResult = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
		
		//去掉caseReult 进行统计信息
		List<String> lstResultWithOutCaseResult= Collections.synchronizedList(new ArrayList<String>());

		// One client for the whole run: cookies from the login carry the session into every later
		// request, including those made by worker tasks.
		HttpClientKeepCookiesUtils httpClient = new HttpClientKeepCookiesUtils();
		ObjectMapper mapper = new ObjectMapper();

		// Boolean.parseBoolean accepts only "true" in any case, so "-isAllCases yes" still queries
		// published cases.
		boolean isAllCases = false;
		try {
			// Every option takes a value; an unknown option or a missing value makes parse throw
			// ParseException, which is handled below with a usage message.
			Options options = new Options();
			options.addOption("logFile", true, "");
			options.addOption("hostUrl", true, "");
			options.addOption("tenantId", true, "");
			options.addOption("userId", true, "");
			options.addOption("appId", true, "");
			options.addOption("accountId", true, "");
			options.addOption("usertype", true, "");
			options.addOption("appNumber", true, "");
			options.addOption("appPwd", true, "");
			options.addOption("appLang", true, "");
			options.addOption("isAllCases", true, "");
			options.addOption("runCaseType", true, "");
			options.addOption("runThreads", true, "");
			options.addOption("appExcludes", true, "");

			CommandLineParser parser = new DefaultParser();
			CommandLine cmd = parser.parse(options, args);
			// 校验参数
			boolean bRet = doCheckParams(cmd);
			if (!bRet) {
				return;
			}

			hostUrl = cmd.getOptionValue(OPTION_HOST_URL);
			// Computed only after doCheckParams has set logPath.
			formCoverPath = logPath + ".statistics";
			logger.info("传入的参数:" + StringUtils.filterLog(Arrays.toString(args))
			+ System.getProperty(SYSTEM_LINE_SEPARATOR, "\n"));
			int i = 0;
			if (!hostUrl.endsWith("/")) {
				hostUrl += "/";
			}

			// Called only on the normal path below; an exception skips logout.
			String strLoginOutApiUrl = hostUrl + "auth/logout.do?redirect=../index.html?";
			// 登录api入口链接
			String strLoginUrl = hostUrl + "auth/login.do";

			String user = cmd.getOptionValue(OPTION_USER_ID);
			String accountId = cmd.getOptionValue("accountId");
			String tenantId = cmd.getOptionValue("tenantId");
			String usertype = cmd.getOptionValue("usertype");
			// The login app value comes from -appNumber, while -appId holds the app filter used by
			// the case queries and the statistics call.
			String appId = cmd.getOptionValue(OPTION_APP_NUMBER);
			String appSecuret = cmd.getOptionValue("appPwd");
			String language = cmd.getOptionValue("appLang");
			// 登录
			bRet = HttpUtils.doLogin(httpClient, hostUrl, appId, appSecuret, tenantId, accountId, user, usertype,
					language);
			if (!bRet) {
				return;
			}

			// 获取用例ID
			logger.info("登录成功~");

			String caseIdsMap = null;
			// 从服务器查询是否要测试所有的单元请求或者只是发布的，默认为false
			String strOpInfo;
			if (null != cmd.getOptionValue(OPTION_IS_ALL_CASES)) {
				isAllCases = Boolean.parseBoolean(cmd.getOptionValue(OPTION_IS_ALL_CASES));
			}
			if (isAllCases) {
				caseIdsMap = getAllCases(httpClient, hostUrl, cmd);
				strOpInfo = "返回所有的测试用例结果：";
			} else {
				caseIdsMap = getPublishedCases(httpClient, hostUrl, cmd);
				strOpInfo = "返回已发布的测试用例结果：";
			}

			// Only the first 20480 characters of a long reply are logged.
			if (caseIdsMap.length() > 20480) {
				logger.info(strOpInfo
						+ "Result(内容过大，超过20K。此处只展示前20K数据):" + StringUtils.filterLog(caseIdsMap.substring(0, 20480)));
			} else {
				logger.info(StringUtils.filterLog(strOpInfo + caseIdsMap));
			}
			// The reply must be a JSON array of case maps; otherwise readValue throws and the
			// IOException handler below logs it, so no case runs.
			List<Map<String, Object>> lstCaseIds = mapper.readValue(caseIdsMap, List.class);

			List<Map<String, Object>> para = null;
			// 假如没有这个字段就是成功的
			if (lstCaseIds != null && lstCaseIds.size() > 0) {
				para = (List<Map<String, Object>>) lstCaseIds.get(0).get("p");
			}
			// An empty list also lands here and simply runs zero cases before statistics and
			// logout.
			if (para == null) {
				String appExcludes = cmd.getOptionValue("appExcludes");
				if (appExcludes != null && !StringUtils.isBlank(appExcludes)) {
					// Splits on commas and matches appnumber exactly, e.g. "fi,hr" drops every
					// case whose appnumber is fi or hr.
					String[] excludeApps = StringUtils.split(appExcludes, true, ',');
					List<String> lstExcludeApps = Arrays.asList(excludeApps);
					// Removing through the iterator avoids ConcurrentModificationException while
					// filtering the list in place.
					Iterator<Map<String, Object>> it = lstCaseIds.iterator();
					while (it.hasNext()) {
						Map<String, Object> caseMap = it.next();
						String appnumber = (String) caseMap.get("appnumber");
						if (lstExcludeApps.contains(appnumber)) {
							it.remove();
						}
					}
				}

				logger.info("获取已发布的测试用例  " + lstCaseIds.size() + "个. 并开始循环执行用例");
				i = 0;
				// 支持单线程执行和多线程执行，多线程支持配置线程数

				String runCaseType = cmd.getOptionValue("runCaseType");

				// runCaseType 为空时按应用多线程执行
				if (runCaseType == null) {
					runCaseType = "multibyapp";
				}

				if ("single".equals(runCaseType)) {
					// 逐个执行
					for (Map<String, Object> caseMap : lstCaseIds) {

						// i is 1-based, giving progress prefixes such as "main (3/40):".
						i++;
						String caseId = (String) caseMap.get("number");

						Object appnumber = caseMap.get("appnumber");
						// Cases without appnumber fall back to "bos", lowercased into the URL.
						String caseAppId = "bos";
						if (appnumber != null) {
							caseAppId = (String) appnumber;  
						}

						String threadinfo = Thread.currentThread().getName();

						String msg = String.format("%s (%s/%s):", threadinfo, i, lstCaseIds.size());

						String startCaseApiUrl = hostUrl + "unittest/testByCaseId.do?caseId=" + caseId + "&appId="
								+ caseAppId.toLowerCase();

						// Runs synchronously on the calling thread, one case at a time.
						doOneTestCaseByCaseInfo(caseMap, startCaseApiUrl, msg, lstResult, lstResultWithOutCaseResult, httpClient, hostUrl);
					}

				} else if ("multibyapp".equals(runCaseType)) {
					// Cases are grouped by appnumber; a missing appnumber forms a null-key group
					// that is logged but skipped below, so such cases do not run in this mode.
					Map<String, List<Map<String, Object>>> mapAppCases = new HashMap<String, List<Map<String, Object>>>();
					for (Map<String, Object> caseMap : lstCaseIds) {
						i++;
						String appNumber = (String) caseMap.get("appnumber");
						List<Map<String, Object>> appCases = mapAppCases.get(appNumber);
						if (appCases == null) {
							appCases = new ArrayList<Map<String, Object>>();
							mapAppCases.put(appNumber, appCases);
						}
						appCases.add(caseMap);
					}

					// 多线程按APP循环执行用例
					List<ITask> lstTask = new ArrayList<ITask>(10);
					// Defaults to 5 threads when -runThreads is absent; a non-numeric value throws
					// NumberFormatException, caught by the general handler.
					int runThreads;
					if (null == cmd.getOptionValue(OPTION_RUN_THREADS)) {
						runThreads = 5;
					} else {
						runThreads = Integer.parseInt(cmd.getOptionValue(OPTION_RUN_THREADS));
					}

					for (Map.Entry<String, List<Map<String, Object>>> entry : mapAppCases.entrySet()) {
						if (entry.getValue().toString().length() > 20480) {
							logger.info(StringUtils.filterLog(entry.getKey() + ":" + entry.getValue().toString().substring(0, 20480)));
						} else {
							logger.info(StringUtils.filterLog(entry.getKey() + ":" + entry.getValue()));
						}

						if (entry.getKey() == null) {
							continue;
						}
						// 创建任务并添加到List
						ITask caseTask = new SmokeRunAppCasesTask(entry.getValue(), lstResult, lstResultWithOutCaseResult, httpClient, hostUrl);
						lstTask.add(caseTask);
					}
					// 如果有线程任务，开始执行Task 否则什么也不做
					if (lstTask.size() > 0) {
						// The pool size passed is the smaller of task count and runThreads, e.g. 3
						// apps with 5 threads gives 3, and 12 apps gives 5.
						if (lstTask.size() > runThreads) {
							TaskManager.execute(lstTask, runThreads);
						} else {
							TaskManager.execute(lstTask, lstTask.size());
						}
					}

				} else if ("multi".equals(runCaseType)) {

					int runThreads;
					if (null == cmd.getOptionValue(OPTION_RUN_THREADS)) {
						// The per-case mode defaults to 10 threads instead of 5.
						runThreads = 10;
					} else {
						runThreads = Integer.parseInt(cmd.getOptionValue(OPTION_RUN_THREADS));
					}

					// 完全异步调用
					List<ITask> lstTask = new ArrayList<ITask>(10);
					for (Map<String, Object> caseMap : lstCaseIds) {
						i++;
						// 创建任务并添加到List
						ITask caseTask = new SmokeRunCasesTask(caseMap, i, lstCaseIds.size(), lstResult, lstResultWithOutCaseResult, httpClient,
								hostUrl);
						lstTask.add(caseTask);
					}
					// 如果有线程任务，开始执行Task 否则什么也不做
					if (lstTask.size() > 0) {
						if (lstTask.size() > runThreads) {
							TaskManager.execute(lstTask, runThreads);
						} else {
							TaskManager.execute(lstTask, lstTask.size());
						}
					}

				} else if ("multibyunit".equals(runCaseType)) {
					// Groups by unitid; cases with no unitid form a null-key group that is skipped
					// below.
					Map<String, List<Map<String, Object>>> mapUnitCases = new HashMap<String, List<Map<String, Object>>>();
					for (Map<String, Object> caseMap : lstCaseIds) {
						i++;
						String unitid = (String) caseMap.get("unitid");
						List<Map<String, Object>> unitCases = mapUnitCases.get(unitid);
						if (unitCases == null) {
							unitCases = new ArrayList<Map<String, Object>>();
							mapUnitCases.put(unitid, unitCases);
						}
						unitCases.add(caseMap);
					}

					// 多线程按单元循环执行用例
					List<ITask> lstTask = new ArrayList<ITask>(10);
					int runThreads;
					if (null == cmd.getOptionValue(OPTION_RUN_THREADS)) {
						runThreads = 5;
					} else {
						runThreads = Integer.parseInt(cmd.getOptionValue(OPTION_RUN_THREADS));
					}

					for (Map.Entry<String, List<Map<String, Object>>> entry : mapUnitCases.entrySet()) {
						if (entry.getValue().toString().length() > 20480) {
							logger.info(StringUtils.filterLog(entry.getKey() + ":" + entry.getValue().toString().substring(0, 20480)));
						} else {
							logger.info(StringUtils.filterLog(entry.getKey() + ":" + entry.getValue()));
						}

						if (entry.getKey() == null) {
							continue;
						}
						// 创建任务并添加到List
						ITask caseTask = new SmokeRunUnitCasesTask(entry.getValue(), lstResult, lstResultWithOutCaseResult,
								httpClient, hostUrl);
						lstTask.add(caseTask);
					}
					// 如果有线程任务，开始执行Task 否则什么也不做
					if (lstTask.size() > 0) {
						if (lstTask.size() > runThreads) {
							TaskManager.execute(lstTask, runThreads);
						} else {
							TaskManager.execute(lstTask, lstTask.size());
						}
					}

				}

				// Sends the stripped results as a JSON array of strings, so the server receives
				// each map as an embedded JSON string.
				formCoverResult = getAppStatics(httpClient, hostUrl, cmd, mapper.writeValueAsString(lstResultWithOutCaseResult));

				//退出登录
				httpClient.loginOut(strLoginOutApiUrl);
				logger.info("所有操作全部执行完成开始注销登录, ApiUrl:" + strLoginOutApiUrl);
			} else {
				// The first element carried "p", so its payload is logged and no case runs, no
				// statistics are requested and no logout is sent.
				logger.error(StringUtils.filterLog(para.toString()));
			}

		} catch (ParseException e) {
			outResult = "正确参数格式：-logFile $logfile -hostUrl $ierpurl -tenantId $tenantid -accountId $accountid -userId $user -appNumber \"unittest\" -appPwd \"<appPwd>\"";
			logger.error(outResult);
			logger.error(e.getMessage(), e);
		} catch (IOException e) {
			logger.error(e.getMessage(),e);
		} catch (Exception e) {
			outResult = e.getMessage();
			logger.error(outResult, e);
		} finally {
			try {
				// Runs on every path, so both files are written even after an early return or a
				// failure.
				FileUtils.logToTxt(logPath, mapper.writeValueAsString(lstResult));
				FileUtils.logToTxt(formCoverPath, formCoverResult);
			} catch (IOException e) {
				logger.error(e.getMessage(),e);
			}
		}
	}
	/**
	 * 取异常堆栈信息
	 */
	public static String getTrace(Exception e){
		// The printed trace includes cause chains and is embedded in failure messages.
		StringWriter stringWriter = new StringWriter();
		PrintWriter writer = new PrintWriter(stringWriter);
		e.printStackTrace(writer);
		StringBuffer buffer = stringWriter.getBuffer();
		return buffer.toString();
	}
	/**
	 * Returns normally whether the case passes or fails. On failure it adds a result map built
	 * from caseMap, with completed false and status 1.
	 */
	public static void doOneTestCaseByCaseInfo(Map<String, Object> caseMap, String startCaseApiUrl, String msg,
			List<Map<String, Object>> lstResult,List<String> lstResultWithOutCaseResult, HttpClientKeepCookiesUtils httpClient, String hostUrl) throws IOException {
		String caseId = (String) caseMap.get("number");
		String caseName = (String) caseMap.get("name");

		// Captured before the request so a failure entry records the real start time.
		Date startTime = new Date();
		try {
			// 执行用例
			String caseRet = httpClient.doPost(startCaseApiUrl);
			if (caseRet.length() > 20480) {
				logger.info(msg + "返回结果: " + caseId
						+ ", Result(内容过大，超过20K。此处只展示前20K数据):" + StringUtils.filterLog(caseRet.substring(0, 20480)));
			} else {
				logger.info(StringUtils.filterLog(msg + "返回结果: " + caseId + ", Result:" + caseRet));
			}
			List<Map<String, Object>> lstRet = null;
			try {
				ObjectMapper mapper = new ObjectMapper();
				// A successful reply is a JSON array of result maps.
				lstRet = mapper.readValue(caseRet, List.class);
				// A "p" key in the first element carries the server's error text, which becomes the
				// message of the failure entry built below.
				if (lstRet.get(0).get("p") != null) {
					logger.error(String.format("远程调用执行单元测试用例(%s)失败,HTTP正常返回并抓取到服务端错误信息：%s,HTTP返回结果：%s", caseId,
							StringUtils.filterLog(lstRet.get(0).get("p").toString()), StringUtils.filterLog(caseRet)));
					throw new IOException(lstRet.get(0).get("p").toString());
				}
				lstResult.addAll(lstRet);
				//拷贝一份去掉caseResult
				for (Map<String, Object> ret : lstRet) {
					Map<String, Object> mapApp=new HashMap<String, Object>();
					mapApp.putAll(ret);
					mapApp.remove("testCaseResults");
					mapApp.remove("message");
					lstResultWithOutCaseResult.add(mapper.writeValueAsString(mapApp));
				}
				
			} catch (Exception e) {
				// 自行构造结果加入到最终结果集中
				TestObjectResult testResult = new TestObjectResult();
				// This handler covers a successful HTTP call whose reply cannot be handled, so the
				// raw reply text is included in the message.
				testResult.setStartTime(startTime);
				testResult.setCompleted(false);
				testResult.setStatus(1);
				testResult.setEndTime(new Date());

				testResult.setName(caseName);
				testResult.setAppname((String) caseMap.get("subsysname"));
				testResult.setAppid((String) caseMap.get("appid"));
				// Both the app id and subsystem id take the case's "appid" value.
				testResult.setSubSystemId((String) caseMap.get("appid"));

				testResult.setMessage(String.format(
						"远程调用执行单元测试用例(%s)失败,HTTP正常返回结果解析失败,异常信息(%s)," + System.getProperty(SYSTEM_LINE_SEPARATOR) + "%s"
								+ System.getProperty(SYSTEM_LINE_SEPARATOR) + ",HTTP返回结果："+"%s",
						caseId, e.getMessage(), getTrace(e), caseRet));
				logger.error(String.format("远程调用执行单元测试用例(%s)失败,HTTP正常返回结果解析失败,异常信息(%s)," + System.getProperty(SYSTEM_LINE_SEPARATOR) + "%s"
						+ System.getProperty(SYSTEM_LINE_SEPARATOR) + ",HTTP返回结果："+"%s", caseId, e.getMessage(),
						getTrace(e), StringUtils.filterLog(caseRet)));
				// Serializing and parsing back turns the TestObjectResult into a plain map, so it
				// sits in lstResult and serializes like the server's maps.
				String ret = SerializationUtils.toJsonString(testResult);
				Map<String, Object> retMap = SerializationUtils.fromJsonString(ret, Map.class);
				lstResult.add(retMap);
			}
		} catch (Exception e) {
			// 自行构造结果加入到最终结果集中
			logger.error(StringUtils.filterLog("caseId=(" + caseId + ")"));
			logger.error(e.getMessage(), e);
			TestObjectResult testResult = new TestObjectResult();
			testResult.setStartTime(startTime);
			testResult.setCompleted(false);
			testResult.setStatus(1);
			testResult.setEndTime(new Date());

			testResult.setName(caseName);
			testResult.setAppname((String) caseMap.get("subsysname"));
			testResult.setAppid((String) caseMap.get("appid"));
			testResult.setSubSystemId((String) caseMap.get("appid"));

			testResult.setMessage(String.format("远程调用执行单元测试用例(%s)失败,HTTP异常，错误内容：%s" + System.getProperty(SYSTEM_LINE_SEPARATOR) + "%s",
					caseId, e.getMessage(), getTrace(e)));
			logger.error(StringUtils.filterLog(String.format("远程调用执行单元测试用例(%s)失败,HTTP异常，错误内容：%s", caseId, e.getMessage())));

			String ret = SerializationUtils.toJsonString(testResult);
			Map<String, Object> retMap = SerializationUtils.fromJsonString(ret, Map.class);
			// Failure entries go only into lstResult, not the stripped list, so the statistics
			// request does not include them.
			lstResult.add(retMap);
		}
	}

	/**
	 * 获取统计所有应用的执行结果
	 *
	 * @param httpClient
	 * @param hostUrl
	 * @param cmd
	 * @param ret
	 * @return
	 * @throws IOException
	 */
	private static String getAppStatics(HttpClientKeepCookiesUtils httpClient, String hostUrl, CommandLine cmd,
			String ret) throws IOException {
		String formCoverResult = "";

		String strGetAppStaticsApiUrl = hostUrl + "unittest/getAppStaticsByResult.do";
		String apps = "";
		// With no -appId, apps is sent as an empty string.
		if (null != cmd.getOptionValue(OPTION_APP_ID)) {
			apps = cmd.getOptionValue(OPTION_APP_ID);
		}

		logger.info("开始统计APP结果(ApiUrl:" + strGetAppStaticsApiUrl);

		Map<String, Object> formParams = new HashMap<String, Object>();

		// 执行接口业务操作
		formParams.put("ret", ret);
		formParams.put("apps", apps);

		// The reply text is returned unchanged and later written to formCoverPath.
		formCoverResult = httpClient.post(strGetAppStaticsApiUrl, null, formParams);

		logger.info("返回统计APP结果:\n" + StringUtils.filterLog(formCoverResult));
		return formCoverResult;
	}

	private static boolean doCheckParams(CommandLine cmd) {
		boolean bRet = true;

		// Setting the static logPath is a side effect the caller relies on before deriving
		// formCoverPath.
		logPath = cmd.getOptionValue("logFile");
		String hostUrl = cmd.getOptionValue(OPTION_HOST_URL);
		String user = cmd.getOptionValue(OPTION_USER_ID);
		String tenantId = cmd.getOptionValue(OPTION_TENANT_ID);
		// 打印错误信息
		if (logPath == null || hostUrl == null || tenantId == null || user == null) {
			logger.error("传入的参数异常:" + Arrays.toString(cmd.getArgs()));
			String outResult = "正确参数格式：-logFile <日志文件> -hostUrl <服务地址> -tenantId <租户ID> -userId <用户账号(如手机号：17299999999)> -password<用户密码> -appId <应用ID(多个应用','隔开)> -accountId <账套ID> -logintype <登录方式，云之家、金蝶云>";
			logger.error(outResult);
			bRet = false;
		}
		return bRet;
	}

	/**
	 * 获取所有的测试用例
	 *
	 * @param httpClient
	 * @param hostUrl
	 * @param cmd
	 * @return
	 * @throws IOException
	 */
	private static String getAllCases(HttpClientKeepCookiesUtils httpClient, String hostUrl, CommandLine cmd)
			throws IOException {
		// 读取单元测试用例ID集合
		String apps = "";
		if (null != cmd.getOptionValue(OPTION_APP_ID)) {
			apps = cmd.getOptionValue(OPTION_APP_ID);
		}


		String strGetAllUnittestCaseApiUrl;

		Map<String, Object> body = null;
		// With no filter the plain endpoint is called with a null body; otherwise the apps list
		// goes in the body, e.g. "-appId a,b" posts apps=a,b to the by-app endpoint.
		if (apps.isEmpty()) {
			strGetAllUnittestCaseApiUrl = hostUrl + "unittest/getAllCaseId.do";
			logger.info("读取所有应用的测试用例(ApiUrl:" + strGetAllUnittestCaseApiUrl + ")");
		} else {
			body = new HashMap<String, Object>();
			body.put("apps", apps);
			strGetAllUnittestCaseApiUrl = hostUrl + "unittest/getAllCasdIdByApp.do";
			logger.info("读取指定应用(" + apps + ")的测试用例(ApiUrl:" + strGetAllUnittestCaseApiUrl + ")");
		}
		return httpClient.post(strGetAllUnittestCaseApiUrl, null, body);
	}

	/**
	 * 获取所有已发布的测试用例
	 *
	 * @param httpClient
	 * @param hostUrl
	 * @param cmd
	 * @return
	 * @throws IOException
	 */
	private static String getPublishedCases(HttpClientKeepCookiesUtils httpClient, String hostUrl, CommandLine cmd)
			throws IOException {

		String apps = "";
		if (null != cmd.getOptionValue(OPTION_APP_ID)) {
			apps = cmd.getOptionValue(OPTION_APP_ID);
		}

		String strGetAllUnittestCaseApiUrl;

		Map<String, Object> body = null;
		// Same choice as getAllCases but against the published-case endpoints.
		if (apps.isEmpty()) {
			strGetAllUnittestCaseApiUrl = hostUrl + "unittest/getPublishedCaseId.do";
			logger.info("读取所有应用已发布的测试用例(ApiUrl:" + strGetAllUnittestCaseApiUrl + ")");
		} else {
			body = new HashMap<String, Object>();
			body.put("apps", apps);
			strGetAllUnittestCaseApiUrl = hostUrl + "unittest/getPublishedCasdIdByApp.do";
			logger.info("读取指定应用(" + apps + ")已发布的测试用例(ApiUrl:" + strGetAllUnittestCaseApiUrl + ")");
		}
		return httpClient.post(strGetAllUnittestCaseApiUrl, null, body);
	}


}
