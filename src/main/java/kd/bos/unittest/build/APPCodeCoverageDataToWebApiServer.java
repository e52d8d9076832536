/*
 * Reads a coverage report in HTML, turns each row of its first table into a per-group coverage
 * bean, and posts each bean to a web API one at a time. main parses the command-line options, logs
 * them with the application password masked, and calls analysisHtmlToObject to build the list. For
 * each bean it appends a -params option holding the bean's JSON to the original arguments,
 * reparses them, and sends the result. Any failed reply or exception ends the process with exit
 * code 1, so later groups are not sent.
 */
package kd.bos.unittest.build;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.toolkit.utils.HttpUtils;
import kd.bos.toolkit.utils.SerializationUtils;
import kd.bos.toolkit.utils.StringUtils;
import kd.bos.unittest.coverage.APPCodeCoverageReturnData;
import kd.bos.unittest.coverage.UnitCaseReportViewByGroudNameBean;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 *将单元测试代码覆盖率基于应用分析结果发送到服务端
 */
public class APPCodeCoverageDataToWebApiServer {

    private static final Log logger = LogFactory.getLog(APPCodeCoverageDataToWebApiServer.class);

    /**
     * Entry point; the exit code is 0 only when every group is uploaded and accepted.
     */
    public static void main(String[] args) {

        try {

            // Every option takes a value and has an empty description; the same Options object is
            // reused later to reparse the arguments with -params added.
            Options options = new Options();
            options.addOption("hostUrl", true, "");
            options.addOption("tenantId", true, "");
            options.addOption("userId", true, "");
            options.addOption("appId", true, "");
            options.addOption("accountId", true, "");
            options.addOption("usertype", true, "");
            options.addOption("htype", true, "");
            options.addOption("appNumber", true, "");
            options.addOption("appPwd", true, "");
            options.addOption("html", true, "");
            options.addOption("suburl", true, "");
            options.addOption("datetime", true, "");
            options.addOption("featurename", true, "");
            options.addOption("params", true, "");
            CommandLineParser parser = new DefaultParser();
            CommandLine cmd = parser.parse(options, args);
            String html = cmd.getOptionValue("html");
            String featureInfo = cmd.getOptionValue("featurename");
            String appId=cmd.getOptionValue("appId");
            // 日志中隐藏应用密码
            String[] logArgs = args.clone();
            // Masks the password in both the two-token form and the "=" form, but only in the
            // logArgs copy; args keeps the real value because it is what gets uploaded later.
            for (int i = 0; i < logArgs.length; i++) {
                if (("-appPwd".equals(logArgs[i]) || "--appPwd".equals(logArgs[i])) && i + 1 < logArgs.length) {
                    logArgs[i + 1] = "******";
                } else if (logArgs[i] != null && (logArgs[i].startsWith("-appPwd=") || logArgs[i].startsWith("--appPwd="))) {
                    // Keeps everything up to and including '=', so "--appPwd=abc" is logged as
                    // "--appPwd=******".
                    logArgs[i] = logArgs[i].substring(0, logArgs[i].indexOf('=') + 1) + "******";
                }
            }
            logger.info(StringUtils.filterLog("传入参数：" + SerializationUtils.toJsonString(logArgs)));


            logger.info("1、开始解析" + html + "文件，获取代码覆盖率统计信息。");
            List<UnitCaseReportViewByGroudNameBean> datas = analysisHtmlToObject(html,featureInfo,appId);
            logger.info("2、解析后数据" + Arrays.toString(datas.toArray()));

            for (UnitCaseReportViewByGroudNameBean data : datas
            ) {
                APPCodeCoverageReturnData appData = new APPCodeCoverageReturnData();
                appData.setData(data);
                String strdata = SerializationUtils.toJsonString(appData);
                logger.info("开始上传统计信息到服务器");
                int length = args.length;
                // Builds from args, not logArgs, on every pass, so each parse carries the real
                // password and exactly one -params value for the current group.
                String[] argsNew = new String[length + 2];
                System.arraycopy(args, 0, argsNew, 0, length);
                // 在原始参数后追加 -params 参数
                argsNew[argsNew.length - 2] = "-params";
                argsNew[argsNew.length - 1] = strdata;
                // Reparsing replaces cmd, so the upload call sees this group's JSON as the params
                // option.
                cmd = parser.parse(options, argsNew);

                String ret = HttpUtils.DoDeployWebApi(cmd);
                // The reply is read as a JSON map, and its success flag may sit at the top level
                // or inside a nested data map.
                Map<String, Object> retApi = SerializationUtils.fromJsonString(ret, Map.class);

                // The top-level flag counts only when it equals the string "true"; otherwise the
                // nested data flag is checked, and it must equal Boolean true.
                if (retApi.get("success").equals("true")) {
                    logger.info("恭喜,上传数据成功,返回值：" + StringUtils.filterLog(ret));
                    continue;
                }

                if (retApi.get("data") != null) {
                    if (((Map<String, Object>) retApi.get("data")).get("success").equals(true)) {
                        logger.info("恭喜,上传数据成功,返回值：" + StringUtils.filterLog(ret));
                        continue;
                    } else {
                        logger.error("上传数据失败，错误内容：" + StringUtils.filterLog(ret));
                        // Exiting here stops the loop, so groups after a rejected one are never
                        // sent.
                        System.exit(1);
                    }
                } else {
                    logger.error("上传数据失败，错误内容：" + StringUtils.filterLog(ret));
                    System.exit(1);
                }
            }
        } catch (Exception e) {
            // Parse, file, HTTP and number-format errors all end up here and exit with code 1.
            logger.error("上传失败！", e);
            System.exit(1);

        }
    }

    /**
     * Returns one bean per body row of the first table's first tbody, and an empty list when there
     * is no table, tbody or row.
     */
    public static List<UnitCaseReportViewByGroudNameBean> analysisHtmlToObject(String html,String featureInfo,String appId) throws IOException {
        List<UnitCaseReportViewByGroudNameBean> groupInfos = new ArrayList<UnitCaseReportViewByGroudNameBean>();
        File input = new File(html);
        Document doc = Jsoup.parse(input, "UTF-8");
        Elements docTable = doc.getElementsByTag("table");
        if (!docTable.isEmpty()) {
            Element tableEle = docTable.get(0);
            Elements docTbodys = tableEle.getElementsByTag("tbody");
            if (!docTbodys.isEmpty()) {
                Elements docTbodyTrList = docTbodys.get(0).getElementsByTag("tr");
                if (!docTbodyTrList.isEmpty()) {

                    for (Element docTbodyTr : docTbodyTrList) {
                        // Defaults are set first, so a row with no td cells is still added, with
                        // an empty name and zero counts.
                        UnitCaseReportViewByGroudNameBean groupInfo = new UnitCaseReportViewByGroudNameBean();
                        groupInfo.setFeatureName(featureInfo);
                        groupInfo.setName("");
                        groupInfo.setAppId(appId);
                        groupInfo.setCodecoverline(0);
                        groupInfo.setCodeline(0);
                        groupInfo.setCoverage("");
                        Elements docTbodyTrTdList = docTbodyTr.getElementsByTag("td");
                        if (!docTbodyTrTdList.isEmpty()) {
                            // A blank first cell gives the placeholder group name.
                            if (!StringUtils.isEmpty(docTbodyTrTdList.get(0).text())) {
                                groupInfo.setName(docTbodyTrTdList.get(0).text());
                            } else {
                                groupInfo.setName("未知组名");
                            }
                            // Cells 7 and 8 hold missed and total lines; commas are removed so
                            // values like "1,200" parse.
                            String missed = docTbodyTrTdList.get(7).text().replace(",", "");
                            String lines = docTbodyTrTdList.get(8).text().replace(",", "");
                            groupInfo.setCodeline(Integer.parseInt(lines));
                            groupInfo.setCodecoverline(Long.parseLong(lines) - Long.parseLong(missed));
                            NumberFormat numberFormat = NumberFormat.getInstance();
                            numberFormat.setMaximumFractionDigits(2);
                            // With 1200 and 300 this is 900/1200*100 = 75, formatted with at most
                            // two fraction digits in the default locale.
                            String rate = numberFormat.format(
                                    (Float.parseFloat(lines) - Float.parseFloat(missed)) / Float.parseFloat(lines) * 100);
                            groupInfo.setCoverage(rate);
                        }
                        groupInfos.add(groupInfo);
                    }
                }
            }
        }
        return groupInfos;
    }
}
