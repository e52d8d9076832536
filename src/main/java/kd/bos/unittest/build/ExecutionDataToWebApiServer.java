/*
 * Builds a unit-test report from a coverage HTML page and from JSON test-result files, then sends
 * it through HttpUtils.DoDeployWebApi. main first calls analysisHtmlToObject to read line, method
 * and branch coverage per group from the page's first table. It then calls analysisTxtsToObject to
 * total case counts per group, where each result's appid is turned into a group name by the XML
 * mapping. mergeAnalysis copies those counts onto the HTML groups with the same name and sums the
 * report totals. The finished report is serialised and appended to the arguments as -params, and a
 * failed upload ends the process with status 1.
 */
package kd.bos.unittest.build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.toolkit.utils.HttpUtils;
import kd.bos.toolkit.utils.SerializationUtils;
import kd.bos.toolkit.utils.StringUtils;
import kd.bos.unittest.coverage.AllUnitCaseReportViewByGroudNameBean;
import kd.bos.unittest.coverage.UnitCaseReportViewByGroudNameBean;
import kd.bos.unittest.coverage.UnittestReportData;
import kd.bos.unittest.unit.XmlHelper;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ExecutionDataToWebApiServer {

	private static final Log logger = LogFactory.getLog(ExecutionDataToWebApiServer.class);
	
	/**
	 * Steps must run in this order: HTML parse, result-file parse, merge, optional date override,
	 * then serialisation. Each step fills fields that the next one reads or sends.
	 */
	public static void main(String[] args) throws ParseException, IOException {
		// create the options
		Options options = new Options();
		
		// Each option takes exactly one value. The third argument is only the help description, so
		// no option has a default and a missing option reads back as null.
		options.addOption("hostUrl", true, "");
		options.addOption("tenantId", true, "");
		options.addOption("userId", true, "");
		options.addOption("appId", true, "");
		options.addOption("accountId", true, "");
		options.addOption("usertype", true, "");
		options.addOption("appNumber", true, "");
		options.addOption("appPwd", true, "");
		options.addOption("appLang", true, "");
		options.addOption("params", true, "");
		options.addOption("htype", true, "");
		options.addOption("html", true, "");
		options.addOption("suburl", true, "");
		options.addOption("txtpath", true, "");
		options.addOption("txtfilter", true, "");
		// "appNameToID.xml" is the help text, not a fallback path. Without -appgroupxmlpath,
		// XmlHelper is given null.
		options.addOption("appgroupxmlpath", true, "appNameToID.xml");
		options.addOption("datetime", true, "");

		options.addOption("unitRepotUrl", true, "单元测试报告平台地址");
		options.addOption("coverType", true, "junit/ui");
		
		// create the parser
		CommandLineParser parser = new DefaultParser();
		CommandLine cmd = parser.parse(options, args);
		
		String html = cmd.getOptionValue("html");
		String unitRepotUrl = cmd.getOptionValue("unitRepotUrl");
		String coverType = cmd.getOptionValue("coverType");
		// feature is the same txtfilter value that is read again below as the result-file name
		// filter.
		String feature = cmd.getOptionValue("txtfilter");
		logger.info(StringUtils.filterLog("传入参数：" + SerializationUtils.toJsonString(args)));

		// Jsoup throws IOException for a missing or unreadable html file, and that ends main
		// before anything is sent.
		AllUnitCaseReportViewByGroudNameBean data = analysisHtmlToObject(html);
		// 设置覆盖率类型
		data.setCoverType(coverType);
		data.setFeature(feature);
		// strdata is captured here, before mergeAnalysis and the date override. The second upload
		// to unitRepotUrl therefore carries only the HTML-derived coverage, without case counts or
		// a custom date.
		String strdata = SerializationUtils.toJsonString(data);
		
		logger.info("解析html后的结果内容：" + strdata);
		
		String txtpath = cmd.getOptionValue("txtpath");
		String txtfilter = cmd.getOptionValue("txtfilter");
		
		Map<String, UnitCaseReportViewByGroudNameBean> mapRet = new HashMap<String, UnitCaseReportViewByGroudNameBean>();
		
		// Any failure while loading the app mapping or the result files is only logged. mapRet
		// then stays empty, and the merge leaves every group's case counts at the zero defaults
		// set during HTML parsing.
		try {
			String appGroupXmlPath = cmd.getOptionValue("appgroupxmlpath");
			XmlHelper xml = new XmlHelper(appGroupXmlPath);
			
			Map<String, Object> appList = xml.xmlToAppList();
			
			mapRet = analysisTxtsToObject(txtpath, txtfilter, appList);
		}catch(Exception e) {
			logger.error(e.getMessage());
		}
		
		mergeAnalysis(data, mapRet);
		
		String datetime = cmd.getOptionValue("datetime");
		// The value must match yyyy-MM-dd HH:mm:ss. If it does not parse, the report keeps the
		// date stamped during HTML parsing, which is set only when the table has a footer row.
		if(datetime != null && !datetime.isEmpty()) {
			SimpleDateFormat sDateFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date date = sDateFormat.parse(datetime);
				data.setReportdatetime(date);
			}catch(Exception e) {
				logger.warn("自定义报告日期失效，错误原因 ："+e.getMessage());
			}
			
		}
		
		
		UnittestReportData report = new UnittestReportData();
		report.setData(data);
		
		String strReport = SerializationUtils.toJsonString(report);
		
		logger.info("统计并组装报告信息完毕,内容：" + strReport);
		
		// The report JSON reaches DoDeployWebApi as the params option. The arguments are re-parsed
		// so that it sits in the same CommandLine as the host, tenant and credential options.
		int length = args.length;
		String [] argsNew = new String[length + 2];
		System.arraycopy(args, 0, argsNew, 0, length);
		argsNew[argsNew.length - 2] = "-params";
		argsNew[argsNew.length - 1] = strReport;
		
		cmd = parser.parse(options, argsNew);
		
		String ret = HttpUtils.DoDeployWebApi(cmd);
		
		Map<String, Object> retApi = SerializationUtils.fromJsonString(ret, Map.class);
		
		// Success is accepted in two shapes: a top-level success equal to the string "true", or a
		// nested data object whose success is Boolean.TRUE. Anything else exits with status 1,
		// which skips the optional second upload.
		if("true".equals(retApi.get("success"))) {
			logger.info("恭喜,上传数据成功,返回值："+StringUtils.filterLog(ret));
		}else {
			if(retApi.get("data")!=null) {
				if(((Map)retApi.get("data")).get("success").equals(Boolean.TRUE)) {
					logger.info("恭喜,上传数据成功,返回值："+StringUtils.filterLog(ret));
				}else {
					logger.error("上传数据失败，错误内容："+StringUtils.filterLog(ret));
					System.exit(1);
				}
			}else {
				logger.error("上传数据失败，错误内容："+StringUtils.filterLog(ret));
				System.exit(1);	
			}
		}
		
		// This upload is best effort. Errors are logged and do not change the exit status.
		if (StringUtils.isNotEmpty(unitRepotUrl)) {
			try
			{
				HttpClientKeepCookiesUtils httpClientKeepCookiesUtils = new HttpClientKeepCookiesUtils();
				Map<String, String> header = new HashMap<String, String>();
				String response = httpClientKeepCookiesUtils.postJson(unitRepotUrl,header,strdata);
				//返回内容
				logger.info("上传覆盖率到单元测试报告平台返回："+StringUtils.filterLog(response));
			}
			catch (Exception e) {
				logger.error("上传单元测试报告平台失败，错误内容:"+e);
			}
			
		}
	}
	
	
	/**
	 * Only the first table is read. Its first footer row gives the totals and each body row
	 * becomes one group. Fixed cell indexes are used: 4 is branch coverage, 7 is missed lines, 8
	 * is lines, 9 is missed methods and 10 is methods. A row with fewer cells throws.
	 */
	public static AllUnitCaseReportViewByGroudNameBean analysisHtmlToObject(String html) throws IOException {
		AllUnitCaseReportViewByGroudNameBean tempTotal = new AllUnitCaseReportViewByGroudNameBean();
		File input = new File(html);
		Document doc = Jsoup.parse(input, "UTF-8");
		
		Elements docTable = doc.getElementsByTag("table");
		if(!docTable.isEmpty()) {
			Element tableEle = docTable.get(0);
			
			Elements docTfoots = tableEle.getElementsByTag("tfoot");
			if(!docTfoots.isEmpty()) {
				Elements docTfootsTrList  = docTfoots.get(0).getElementsByTag("tr");
				if(!docTfootsTrList.isEmpty()) {
					// The totals are reset to zero and the report date is set to now only when a
					// footer row exists. Otherwise they keep the bean's own defaults.
					tempTotal.setAlldefinedcase(Long.valueOf(0));
					tempTotal.setAllpassrate("0");
					tempTotal.setAlltimespend("0");
					tempTotal.setAllcase(Long.valueOf(0));
					tempTotal.setAllcodeline(Long.valueOf(0));
					tempTotal.setAllcodecoverline(Long.valueOf(0));
					tempTotal.setAllcoverage("0");
					tempTotal.setAllMethods(Long.valueOf(0));
					tempTotal.setAllCoveredMethods(Long.valueOf(0));
					tempTotal.setAllMethodCoverageRatio("0");
					tempTotal.setAllBranchesCoverageRatio("0");
					tempTotal.setReportdatetime(new Date());
					Elements docTfootsTrTdList = docTfootsTrList.get(0).getElementsByTag("td");
					if(!docTfootsTrTdList.isEmpty()) {
						
						// 缺失行数
	 					String missed = docTfootsTrTdList.get(7).text().replace(",", "");
	 					// 总行数 
						String lines = docTfootsTrTdList.get(8).text().replace(",", "");
						
						// Counts are parsed after their thousands commas are removed. For lines
						// "1,200" and missed "300" this stores 1200 lines and 900 covered lines,
						// and a value above the int range throws NumberFormatException.
						tempTotal.setAllcodeline(Integer.parseInt(lines));
						tempTotal.setAllcodecoverline(Long.parseLong(lines) - Long.parseLong(missed));
						
						// 行覆盖率 （总行数 - 缺失行数）*100/ 总行数
						NumberFormat numberFormat = NumberFormat.getInstance(); 
						numberFormat.setMaximumFractionDigits(2); 
						String rate = "0";
						if(!"0".equals(lines)) {
							rate = numberFormat.format((Float.parseFloat(lines) - Float.parseFloat(missed)) / Float.parseFloat(lines) * 100);
						}
						tempTotal.setAllcoverage(rate);
						
						// 缺失方法数
	 					String missedMethods = docTfootsTrTdList.get(9).text().replace(",", "");
	 					// 方法数 
						String allMethods = docTfootsTrTdList.get(10).text().replace(",", "");
						tempTotal.setAllMethods(Integer.parseInt(allMethods));
						tempTotal.setAllCoveredMethods(Long.parseLong(allMethods) - Long.parseLong(missedMethods));
						
						// 方法覆盖率 ,保留两位小数（（方法数 - 个缺失方法数 ）* 100 / 方法数）
						String methodRatio = "0";
						// The same formula applies to methods. For example, 40 methods with 10
						// missed gives "75"; 0 methods leaves the ratio at "0".
						if(!"0".equals(allMethods)) {
							methodRatio = numberFormat.format((Float.parseFloat(allMethods) - Float.parseFloat(missedMethods)) / Float.parseFloat(allMethods) * 100);
						}
						tempTotal.setAllMethodCoverageRatio(methodRatio);
						// 分支覆盖率
						tempTotal.setAllBranchesCoverageRatio(getBranchCoverage(docTfootsTrTdList));
					}
				}
			}
			
			Elements docTbodys = tableEle.getElementsByTag("tbody");
			if(!docTbodys.isEmpty()) {
				Elements docTbodyTrList = docTbodys.get(0).getElementsByTag("tr");
				if(!docTbodyTrList.isEmpty()) {
					for(Element docTbodyTr : docTbodyTrList) {
						// Every group starts with zero counts, so a group with no matching result
						// data still serialises numeric fields.
						UnitCaseReportViewByGroudNameBean temp = new UnitCaseReportViewByGroudNameBean();
						temp.setCases(Long.valueOf(0));
						temp.setPassrate("0");
						temp.setTimespend(Long.valueOf(0));
						temp.setDefinedcases(Long.valueOf(0));
						temp.setSuccesscases(Long.valueOf(0));
						
						temp.setCodecoverline(Long.valueOf(0));
						temp.setCoveredMethods(Long.valueOf(0));
						temp.setBranchCoverageRatio("0");
						
						Elements docTbodyTrTdList = docTbodyTr.getElementsByTag("td");
						if(!docTbodyTrTdList.isEmpty()) {
							// A blank first cell is named "未知组名". That name differs from the "未知组"
							// used for unmapped app ids, so such a row never receives counts in
							// mergeAnalysis.
							if(!StringUtils.isEmpty(docTbodyTrTdList.get(0).text())) {
								temp.setName(docTbodyTrTdList.get(0).text());
							}else {
								temp.setName("未知组名");
							}
							// 分支覆盖率
							temp.setBranchCoverageRatio(getBranchCoverage(docTbodyTrTdList));
							// 缺失行数
		 					String missed = docTbodyTrTdList.get(7).text().replace(",", "");
		 					// 总行数 
							String lines = docTbodyTrTdList.get(8).text().replace(",", "");
							
							// The per-group figures use the same column layout and formulas as the
							// footer totals above.
							temp.setCodeline(Integer.parseInt(lines));
							temp.setCodecoverline(Long.parseLong(lines) - Long.parseLong(missed));
							
							// 行覆盖率 （总行数 - 缺失行数）*100/ 总行数
							NumberFormat numberFormat = NumberFormat.getInstance(); 
							numberFormat.setMaximumFractionDigits(2);
							String rate = "0";
							if(!"0".equals(lines)) {
								rate = numberFormat.format((Float.parseFloat(lines) - Float.parseFloat(missed)) / Float.parseFloat(lines) * 100);
							}	
						
							temp.setCoverage(rate);
							
							// 缺失方法数
		 					String missedMethods = docTbodyTrTdList.get(9).text().replace(",", "");
		 					// 方法数 
							String allMethods = docTbodyTrTdList.get(10).text().replace(",", "");
							temp.setMethods(Integer.parseInt(allMethods));
							temp.setCoveredMethods(Long.parseLong(allMethods) - Long.parseLong(missedMethods));
							
							// 方法覆盖率 ,保留两位小数（（方法数 - 个缺失方法数 ）* 100 / 方法数）
							rate = "0";
							if(!"0".equals(allMethods)) {
								rate = numberFormat.format((Float.parseFloat(allMethods) - Float.parseFloat(missedMethods)) / Float.parseFloat(allMethods) * 100);
							}
							
							temp.setMethodCoverageRatio(rate);
							// 将以上数据存入tempTotal的分组列表中
							tempTotal.getGroupentity().add(temp);
						}
					}
				}
			}
			logger.info(tableEle.toString());
		}
		
		return tempTotal;
	}

	/**
	 * Reads cell 4 and strips commas and the percent sign, so "1,085%" becomes "1085" and "85%"
	 * becomes "85". The literal "n/a", shown when there are no branches, becomes "0".
	 */
	private static String getBranchCoverage(Elements elements){
		String branchesCoverage = elements.get(4).text().replace(",", "").replace("%", "");
		return "n/a".equals(branchesCoverage) ? "0" : branchesCoverage;
	}
	
	/**
	 * Scans one directory and folds every matching result file into a map keyed by group name,
	 * then computes each group's pass rate. A missing path or a plain file is only logged, and an
	 * empty map is returned.
	 */
	public static Map<String, UnitCaseReportViewByGroudNameBean> analysisTxtsToObject(String txtpath, String txtfilter, Map<String, Object> appList){
		
		Map<String, UnitCaseReportViewByGroudNameBean> mapRet = new HashMap<String, UnitCaseReportViewByGroudNameBean>();
		
		File fd = new File(txtpath);
		if(fd.exists()) {
			if(fd.isDirectory()) {
				// A file must contain txtfilter anywhere in its name and end with ".txt". Its
				// companion statistics file is found by appending to the .txt path rather than
				// through this filter.
				FilenameFilter filter = (dir, name) -> name.contains(txtfilter) && name.endsWith(".txt");
				
				File [] files = fd.listFiles(filter);
				
				for(File fl : files) {
					analysisTxtsToObject(fl, mapRet, appList);
				}
				
				Iterator<Map.Entry<String, UnitCaseReportViewByGroudNameBean>> ite = mapRet.entrySet().iterator();
				while(ite.hasNext()) {
					Map.Entry<String, UnitCaseReportViewByGroudNameBean> entry = ite.next();
					UnitCaseReportViewByGroudNameBean bean = entry.getValue();
					
					NumberFormat numberFormat = NumberFormat.getInstance(); 
					numberFormat.setMaximumFractionDigits(2); 
					
					String rate = "0.00";
					// The pass rate is success cases over all cases ×100. For example, 45 of 50
					// gives "90", and zero successes gives "0.00".
					if(bean.getSuccesscases() > 0) {
						rate = numberFormat.format((float)bean.getSuccesscases()/ (float)bean.getCases()*100);//所占百分比
					}
					
					
					bean.setPassrate(rate);
				}
				
				
			}else {
				logger.error(txtpath + " 不是目录");
			}
		}else {
			logger.error(txtpath + " 目录不存在");
		}
		return mapRet;
	}
	
	
	/**
	 * Group names from the HTML rows are matched exactly against the result map. Groups found only
	 * in result files are dropped, and HTML groups without a match keep zero counts.
	 */
	public static void mergeAnalysis(AllUnitCaseReportViewByGroudNameBean data, Map<String, UnitCaseReportViewByGroudNameBean> mapRet) {
		List<UnitCaseReportViewByGroudNameBean> groupList = data.getGroupentity();
		
		Iterator<UnitCaseReportViewByGroudNameBean> groupListIte = groupList.iterator();
		long allTimespend = 0;
		while(groupListIte.hasNext()) {
			UnitCaseReportViewByGroudNameBean groupFromHtml = groupListIte.next();
			String groupName = groupFromHtml.getName();
			
			UnitCaseReportViewByGroudNameBean groupFromTxt = mapRet.get(groupName);
			if(groupFromTxt != null) {
				groupFromHtml.setCases(groupFromTxt.getCases());
				groupFromHtml.setDefinedcases(groupFromTxt.getDefinedcases());
				groupFromHtml.setSuccesscases(groupFromTxt.getSuccesscases());
				groupFromHtml.setPassrate(groupFromTxt.getPassrate());
				groupFromHtml.setTimespend(groupFromTxt.getTimespend());
				
				// Totals grow only from matched groups. The overall pass rate is recomputed after
				// each match, so the last match leaves it reflecting all of them; for example,
				// groups of 10/8 and 30/30 give 38/40 → "95".
				data.setAllcase(data.getAllcase()+groupFromTxt.getCases());
				data.setAlldefinedcase(data.getAlldefinedcase()+groupFromTxt.getDefinedcases());
				data.setAllsuccesscase(data.getAllsuccesscase()+groupFromTxt.getSuccesscases());
				NumberFormat numberFormat = NumberFormat.getInstance(); 
				numberFormat.setMaximumFractionDigits(2); 
				String rate = "0.00";
				if(data.getAllsuccesscase()>0) {
					rate = numberFormat.format((float)data.getAllsuccesscase()/ (float)data.getAllcase()*100);
				}
				
				data.setAllpassrate(rate);
				allTimespend += groupFromTxt.getTimespend();
			}
		}
		
		// This is written even with no matches, which replaces the footer's "0" with "0" again and
		// yields a numeric string of summed consumeTime values.
		data.setAlltimespend(String.valueOf(allTimespend));
		
		
	}
	
	/**
	 * The file must hold a JSON array of objects with appid, fucSum, status, testCaseResults and
	 * consumeTime. Each object adds to the bean of its mapped group, and objects without a mapped
	 * app id go to "未知组". The statistics file is always parsed afterwards, even when this file is
	 * empty or fails.
	 */
	@SuppressWarnings("unchecked")
	private static void analysisTxtsToObject(File file,Map<String, UnitCaseReportViewByGroudNameBean> mapRet, Map<String, Object> appList){
		logger.info("开始解析txt文件： "+file.getPath());
		String txt = getDatafromFile(file.getPath());
		if(txt.isEmpty()) {
			logger.error("文件：" + file.getPath() + "内容为空，无法解析");
		}else {
			try {
				List<Map<String, Object>> jsonTxt = SerializationUtils.fromJsonString(txt, List.class);
				Iterator<Map<String, Object>> ite = jsonTxt.iterator();
				while(ite.hasNext()) {
					Map<String,Object> map = ite.next();
					String appid = (String)map.get("appid");
					String groupName = (String)appList.get(appid);
					if(groupName == null) {
						groupName = "未知组";
					}

					UnitCaseReportViewByGroudNameBean bean = mapRet.get(groupName);
					if(bean == null) {
						bean = new UnitCaseReportViewByGroudNameBean();
						mapRet.put(groupName, bean);
					}
					
					/**
					 * 用例总数
					 */
					bean.setCases(bean.getCases() + ((Integer)(map.get("fucSum"))).intValue());
					
					/**
					 * 成功用例数
					 */
					if(map.get("status").equals(Integer.valueOf(0))) {
						bean.setSuccesscases(bean.getSuccesscases() + ((Integer)(map.get("fucSum"))).intValue());
					}else {

						List<Map<String,Object>> rstList = (List<Map<String,Object>>)map.get("testCaseResults");
						
						int i= 0;
						Iterator<Map<String,Object>> rstIte = rstList.iterator();
						while(rstIte.hasNext()) {
							Map<String,Object> rstMap = rstIte.next();
							if(rstMap.get("completed").equals(Boolean.TRUE))
								i++;
						}
						bean.setSuccesscases(bean.getSuccesscases() + i);
					}
					
					/**
					 * 用例总耗时
					 */
					bean.setTimespend(bean.getTimespend() + ((Integer)(map.get("consumeTime"))).intValue());
				}
				
				logger.info("完成解析txt文件： "+file.getPath());
			}catch(Exception e) {
				logger.error("解析失败txt文件： "+file.getPath());
				logger.error(e.getMessage());
				e.getStackTrace();
			}
		}
		
		analysisStatisticsToObject(file, mapRet, appList);
	}

	/**
	 * Reads "<result path>.statistics", a JSON array whose appCaseNumber is a string. That string
	 * is parsed to long and added to the group's defined-case count, using the same appid-to-group
	 * mapping and fallback as the result file.
	 */
	@SuppressWarnings("unchecked")
	private static void analysisStatisticsToObject(File file, Map<String, UnitCaseReportViewByGroudNameBean> mapRet, Map<String, Object> appList){
		String filename = file.getPath() + ".statistics";
		
		logger.info("开始解析statistics文件： "+filename);
		String txt = getDatafromFile(filename);
		if(txt.isEmpty()) {
			logger.error("文件：" + filename + "内容为空，无法解析");
		}else {
			try {
				List<Map<String, Object>> jsonTxt = SerializationUtils.fromJsonString(txt, List.class);
				Iterator<Map<String, Object>> ite = jsonTxt.iterator();
				while(ite.hasNext()) {
					Map<String,Object> map = ite.next();
					String appid = (String)map.get("appid");
					String groupName = (String)appList.get(appid);
					if(groupName == null) {
						groupName = "未知组";
					}

					UnitCaseReportViewByGroudNameBean bean = mapRet.get(groupName);
					if(bean == null) {
						bean = new UnitCaseReportViewByGroudNameBean();
						mapRet.put(groupName, bean);
					}
					
					/**
					 * 应该执行的用例总数
					 */
					bean.setDefinedcases(bean.getDefinedcases() + Long.parseLong((String)(map.get("appCaseNumber"))));
					
				}
				logger.info("完成解析statistics文件： "+filename);
			}catch(Exception e) {
				// A failure partway through keeps the defined-case counts already added for
				// earlier entries.
				logger.error("解析失败statistics文件： "+filename);
				logger.error(e.getMessage());
			}
		}
	}
	
	/**
	 * Lines are joined without separators, which works for JSON but would merge words across
	 * lines. A missing or unreadable file is only logged, and whatever was read so far (often the
	 * empty string) is returned. Callers report an empty result as "内容为空".
	 */
	private static String getDatafromFile(String fileName) {
		StringBuilder laststr = new StringBuilder();
		try {
			try(FileInputStream fileInputStream = new FileInputStream(fileName);
				InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, StandardCharsets.UTF_8);
				BufferedReader reader = new BufferedReader(inputStreamReader)) {

				String tempString = null;
				while ((tempString = reader.readLine()) != null) {
					laststr.append(tempString);
				}

			}

		}
		catch (IOException ex){
			logger.error(ex.getMessage());
		}
		
		return laststr.toString();
	}

}
