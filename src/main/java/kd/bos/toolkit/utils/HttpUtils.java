/*
 * Logs in to a server in two steps and then calls one API with that session. DoDeployWebApi reads
 * its settings from command-line options. doLogin first obtains a token from api/getAppToken.do
 * through doGetAppToken, then posts that token to api/login.do. Only after a successful login does
 * it send a GET or POST to the chosen sub-URL. One httpObj instance is used throughout, and the
 * deploy calls take the access token from that same object.
 */
package kd.bos.toolkit.utils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import kd.bos.unittest.build.HttpClientKeepCookiesUtils;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HttpUtils {
	private final static String ACCOUNT_ID = "accountId";

	private final static String USERTYPE = "usertype";

	private static Log logger = LogFactory.getLog(HttpUtils.class);

	public static boolean doLogin(HttpClientKeepCookiesUtils httpObj,
			String url, String appId, String appSecuret, String tenantId,
			String accountId, String user, String usertype, String appLang)
			throws IOException {
		// A null token, from a non-success state or a data object without app_token, skips login
		// and returns false; a failed call or an unparsable reply throws instead.
		String apptoken = doGetAppToken(httpObj, url, appId, appSecuret,
				tenantId, accountId, appLang);
		boolean bRet = false;
		if (apptoken == null) {
			logger.error("app_token is null");
		} else {
			// 构造login.do
			String strLoginCheckApiUrl = url + "api/login.do";
			Map<String, Object> body = new HashMap<String, Object>();
			if (tenantId != null) body.put("tenantid", tenantId);
			if (user != null) body.put("user", user);
			if (accountId != null) body.put(ACCOUNT_ID, accountId);
			if (apptoken != null) body.put("apptoken", apptoken);
			if (usertype != null)
				body.put(USERTYPE, usertype);
			else
				body.put(USERTYPE, "Mobile");// 默认是mobile用户
			// 调用login.do
			String loginBody = SerializationUtils.toJsonString(body);
			logger.info("准备登录服务(ApiUrl:"
					+ StringUtils.filterLog(strLoginCheckApiUrl) + ")");
			// login returns only the success flag; the server's reply text is read afterwards from
			// getLoginResult, both for the info log and for the error path.
			bRet = httpObj.login(strLoginCheckApiUrl, loginBody);
			logger.info("登录服务返回至："
					+ StringUtils.filterLog(httpObj.getLoginResult()));
			if (!bRet) {
				logger.error(StringUtils.filterLog(httpObj.getLoginResult()));
			}
		}
		return bRet;
	}

	public static String doGetAppToken(HttpClientKeepCookiesUtils httpObj,
			String url, String appId, String appSecuret, String tenantId,
			String accountId, String appLang) throws IOException {

		// 构造getAppToken.do
		String strApiUrl = url + "api/getAppToken.do";
		Map<String, Object> body = new HashMap<String, Object>();
		if (appId != null)
			body.put("appId", appId);
		else
			body.put("appId", "unittest");
		if (appSecuret != null)
			body.put("appSecuret", appSecuret);
		else
			body.put("appSecuret", "<APP_SECRET>");
		if (tenantId != null) body.put("tenantid", tenantId);
		if (accountId != null) body.put(ACCOUNT_ID, accountId);
		if (appLang != null)
			body.put("language", appLang);
		else
			body.put("language", "zh_CN");
		// 调用getAppToken.do
		String loginBody = SerializationUtils.toJsonString(body);
		logger.info("准备登录服务前获取AppToken.(ApiUrl:" + StringUtils.filterLog(strApiUrl)
				+ ")");
		String strRet = httpObj.postJson(strApiUrl, null, loginBody);
		logger.info("获取AppToken返回值：" + StringUtils.filterLog(strRet));
		String app_token = null;
		try {
			@SuppressWarnings("unchecked")
			Map<String, Object> mapRet = SerializationUtils.fromJsonString(
					strRet, Map.class);
			// Success means the reply's state is success and its data object carries app_token;
			// any other state logs and returns null. A reply that is missing state or data, or
			// cannot be parsed, fails inside the try and is logged with the raw reply, then
			// rethrown as RuntimeException.
			if (mapRet.get("state").equals("success")) {
				@SuppressWarnings("unchecked")
				Map<String, Object> mapRetData = (Map<String, Object>) mapRet
						.get("data");
				app_token = (String) mapRetData.get("app_token");
			} else {
				logger.error("获取AppToken失败，返回值：" + StringUtils.filterLog(strRet));
			}
		} catch (Exception e) {
			logger.error("getAppToken.do调用失败，返回值：" + StringUtils.filterLog(strRet));
			throw new RuntimeException(e);
		}
		return app_token;
	}

	public static String DoDeployWebApi(CommandLine cmd) {
		String ret = null;
		HttpClientKeepCookiesUtils httpObj = new HttpClientKeepCookiesUtils();
		try {
			String hostUrl = cmd.getOptionValue("hostUrl");
			// Every endpoint is appended directly to hostUrl, so a trailing slash is ensured: for
			// example, hostUrl app becomes app/, and the login endpoint becomes app/api/login.do.
			if (!hostUrl.endsWith("/")) hostUrl += "/";
			String user = cmd.getOptionValue("userId");
			String accountId = cmd.getOptionValue("accountId");
			String tenantId = cmd.getOptionValue("tenantId");
			String usertype = cmd.getOptionValue("usertype");
			String appId = cmd.getOptionValue("appNumber");
			String appSecuret = cmd.getOptionValue("appPwd");
			String language = cmd.getOptionValue("appLang");
			if (HttpUtils.doLogin(httpObj, hostUrl, appId, appSecuret,
					tenantId, accountId, user, usertype, language)) {
				// htype is matched case-insensitively. With get, params travels URL-encoded in the
				// query string; with post, it is sent as the JSON body.
				String htype = cmd.getOptionValue("htype");
				String params = cmd.getOptionValue("params");
				String suburl = cmd.getOptionValue("suburl");
				// 如果是查询，则是request参数
				if (htype.equalsIgnoreCase("get")) {
					ret = DoGetDeploy(httpObj, hostUrl, cmd, params, suburl);
				} else if (htype.equalsIgnoreCase("post")) {
					ret = DoPostDeploy(httpObj, hostUrl, cmd, params, suburl);
				}
			}
		} catch (Exception e) {
			// Every failure ends here and leaves ret null, including the NullPointerException
			// raised when hostUrl or htype is absent from cmd. ret is also null when login fails
			// or htype is neither get nor post.
			logger.error(e.getMessage(), e);
		}
		return ret;
	}

	/**
	 * URLEncoder.encode without a charset is the deprecated overload, hence the suppression; it
	 * encodes with the platform default charset.
	 */
	@SuppressWarnings("deprecation")
	private static String DoGetDeploy(HttpClientKeepCookiesUtils httpObj,
			String hostUrl, CommandLine cmd, String params, String suburl)
			throws IOException {
		// 拼装apiurl
		String strDoDeploy = hostUrl + suburl + "?body="
				+ URLEncoder.encode(params) + "&access_token="
				+ httpObj.getAccessToken();
		// 准备http请求头
		Map<String, String> head = new HashMap<String, String>();
		head.put("Content-Type", "Application/Json;charset=utf-8");
		// 调用api并返回
		logger.info("请求API：" + StringUtils.filterLog(hostUrl + suburl));
		// The sent URL carries params as the URL-encoded body parameter plus access_token, e.g.
		// params {"a":1} goes out as body=%7B%22a%22%3A1%7D. Only hostUrl plus suburl is logged,
		// so the token stays out of the log.
		String ret = httpObj.get(strDoDeploy, head);
		logger.info("返回结果：" + StringUtils.filterLog(ret));
		return ret;
	}

	private static String DoPostDeploy(HttpClientKeepCookiesUtils httpObj,
			String hostUrl, CommandLine cmd, String params, String suburl)
			throws IOException {
		// 拼装apiurl
		String strDoDeploy = hostUrl + suburl + "?access_token="
				+ httpObj.getAccessToken();
		// 准备http请求头
		Map<String, String> head = new HashMap<String, String>();
		head.put("Content-Type", "Application/Json;charset=utf-8");
		// 调用api并返回
		logger.info("请求API：" + StringUtils.filterLog(hostUrl + suburl));
		// Here params is sent unencoded as the request body, and only the token goes in the query
		// string.
		String ret = httpObj.postJson(strDoDeploy, head, params);
		logger.info("返回结果：" + StringUtils.filterLog(ret));
		return ret;
	}
}
