/*
 * Command-line tool that reads a front-end coverage report saved as HTML, turns its summary
 * figures into one report object and uploads it as JSON to a web API. main checks the required
 * options, logs the arguments with the password masked, then calls parseDataAndUpload. That method
 * parses the file, appends the JSON and the sub-URL to the original arguments as -params and
 * -suburl, parses them again and hands the result to uploadData. Any failure ends the process with
 * exit code 1; a finished run exits with 0.
 */
package kd.bos.unittest.build;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import kd.bos.toolkit.utils.HttpUtils;
import kd.bos.toolkit.utils.SerializationUtils;
import kd.bos.toolkit.utils.StringUtils;
import kd.bos.unittest.coverage.AllUnitCaseReportViewByGroudNameBean;
import kd.bos.unittest.coverage.UnitCaseReportViewByGroudNameBean;
import kd.bos.unittest.coverage.UnittestReportData;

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

public class ParseFrontEndCoverageDataToWebApiServer {

    private static final Log logger = LogFactory.getLog(ParseFrontEndCoverageDataToWebApiServer.class);

    public static final String URL_DEV="http://reports.example/bos-dev-platform/dev/index.html";

    public static final String URL_MASTER="http://reports.example/bos-dev-platform/master/index.html";

    public static final String URL_BASELINE="http://reports.example/bos-dev-platform/baseline/index.html";

    public static final String API_DEV="/kapi/sys/ut_coverage_dev_feature/save";
    public static final String API_MASTER="/kapi/sys/ut_coverage_patch_feature/save";
    public static final String API_BASELINE="/kapi/sys/baseline_coverage/save";
    /**
     * Exit code 0 only when parsing and upload finish; missing options, exceptions and rejected
     * uploads all exit with 1.
     */
    public static void main(String[] args) {
        try {
            long start = System.currentTimeMillis();
            // create the command line parser

            Options options = settingOptions();

            CommandLineParser parser = new DefaultParser();
            CommandLine cmd = parser.parse(options, args);
            if (!checkParam(cmd)) {
                System.exit(1);
            }
            // 日志中隐藏密码参数
            String[] logArgs = Arrays.copyOf(args, args.length);
            // Stops one short of the end so reading i + 1 stays in range; only this logged copy is
            // masked, the real args keep the password.
            for (int i = 0; i < logArgs.length - 1; i++) {
                if ("-appPwd".equals(logArgs[i])) {
                    logArgs[i + 1] = "******";
                }
            }
            logger.info(StringUtils.filterLog("传入参数：" + SerializationUtils.toJsonString(logArgs)));
            parseDataAndUpload(args, cmd,options);

            long end = System.currentTimeMillis();
            // Elapsed time in whole seconds by integer division, e.g. 4,500 ms logs 4.
            logger.info("执行完毕，消耗时间：" + (end - start) / 1000);
            System.exit(0);
        } catch (Exception e) {
            logger.error("上传失败！", e);
            System.exit(1);
        }
    }

    /**
     * 解析并上传代码覆盖率统计信息
     *
     * @param args
     * @param cmd
     * @throws ParseException
     */
    private static void parseDataAndUpload(String[] args, CommandLine cmd, Options option) throws ParseException {
        // Four extra slots hold the two appended option pairs; e.g. 12 arguments give a 16-slot
        // array filled at indices 12 to 15.
        int length = args.length+4;
        String[] argsNew = Arrays.copyOf(args,length);
        // 本地覆盖率报告路径
        String parseUrl = cmd.getOptionValue("parseUrl");
        logger.info("1、开始解析" + parseUrl + "文件，获取代码覆盖率统计信息。");
        // Returns null on any read or parse error, already logged; nothing is uploaded then.
        AllUnitCaseReportViewByGroudNameBean reportView = parseOfflineHtml(parseUrl);
        if (reportView == null) {
            System.exit(1);
        }
        UnittestReportData report = new UnittestReportData();
        report.setData(reportView);
        String strReport = SerializationUtils.toJsonString(report);
        // 添加参数
        argsNew[length-4] = "-params";
        argsNew[length-3] = strReport;
        // 设置api路径
        argsNew[length-2] = "-suburl";
        argsNew[length-1] = cmd.getOptionValue("suburl");
        CommandLineParser parser = new DefaultParser();
        // Parsing again with the same Options rebuilds cmd from the extended array; the cmd passed
        // in is replaced from here on.
        cmd = parser.parse(option, argsNew);
        logger.info("2、开始上传代码覆盖率统计信息： " + strReport);
        uploadData(cmd);
    }

    /**
     * Every option takes exactly one value; all descriptions are empty except for appgroupxmlpath.
     */
    private static Options settingOptions() {
        Options options = new Options();
        options.addOption("hostUrl", true, "");//服务器地址hostUrl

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
        options.addOption("appgroupxmlpath", true, "appNameToID.xml");
        options.addOption("datetime", true, "");
        options.addOption("parseUrl", true, "");
        return options;
    }

    /**
     * 检查参数完整性
     *
     * @param cmd
     * @return
     */
    private static boolean checkParam(CommandLine cmd) {
        // Gathers every missing required value into one message instead of stopping at the first;
        // e.g. missing hostUrl and appPwd logs 参数hostUrl,appPwd,不能为空！. appId, usertype, appLang
        // and the remaining options are not checked.
        boolean ret = true;

        StringBuilder sb = new StringBuilder();
        String hostUrl = cmd.getOptionValue("hostUrl");
        if (StringUtils.isEmpty(hostUrl)){
            sb.append("hostUrl,");
        }
        String suburl = cmd.getOptionValue("suburl");
        if (StringUtils.isEmpty(suburl)){
            sb.append("suburl,");
        }
        String parseUrl = cmd.getOptionValue("parseUrl");
        if (StringUtils.isEmpty(parseUrl)){
            sb.append("parseUrl,");
        }
        String tenantId = cmd.getOptionValue("tenantId");
        if (StringUtils.isEmpty(tenantId)){
            sb.append("tenantId,");
        }
        String userId = cmd.getOptionValue("userId");
        if (StringUtils.isEmpty(userId)) {
            sb.append("userId,");
        }
        String accountId =cmd.getOptionValue("accountId");
        if (StringUtils.isEmpty(accountId)){
            sb.append("accountId,");
        }
        String appNumber = cmd.getOptionValue("appNumber");
        if (StringUtils.isEmpty(appNumber)){
            sb.append("appNumber,");
        }
        String appPwd = cmd.getOptionValue("appPwd");
        if (StringUtils.isEmpty(appPwd)){
            sb.append("appPwd,");
        }
        if(sb.length()>0){
            sb.insert(0,"参数");
            sb.append("不能为空！");
            logger.error(sb.toString());
            ret=false;
        }

        return ret;
    }

    /**
     * 获取离线覆盖率数据
     * @param localPath
     * @return
     */
    private  static AllUnitCaseReportViewByGroudNameBean parseOfflineHtml(String localPath) {
        try {

            // The page is read from the local file system as UTF-8; any exception is logged and
            // null returned.
            File input = new File(localPath);
            Document doc = Jsoup.parse(input, "UTF-8");
            return parseHandle(doc);
        } catch (Exception e){
            logger.error("解析失败",e);
            return  null;
        }
    }

    /**
     *
     * @param url
     * @return
     */
    private static AllUnitCaseReportViewByGroudNameBean parseOnlineHtml(String url) {
        try {
            // Fetches the page over HTTP with a 10,000 ms timeout and parses it the same way;
            // errors give null.
            Document doc = Jsoup.connect(url).timeout(10000).get();
            return parseHandle(doc);
        } catch (Exception e){
            logger.error("解析失败",e);
            return  null;
        }
    }

    /**
     *
     * @param doc
     * @return
     */
    private static AllUnitCaseReportViewByGroudNameBean parseHandle(Document doc) {
        // Depends on the report layout: the first pad1 element holds pad1y blocks in the order
        // statements, branches, functions, lines, and fewer than four blocks throws
        // IndexOutOfBoundsException.
        Elements padels = doc.getElementsByClass("pad1");
        Element el = padels.get(0);
        //获取子节点<div class ='pad1y'>
        Elements pad1yels = el.getElementsByClass("pad1y");
        // 第一个<div class ='pad1y'>是语句（statements）覆盖率统计
        Element statementsDiv = pad1yels.get(0);
        //第二个<div class ='pad1y'>即为分支（Branches）覆盖率统计
        Element branchesDiv = pad1yels.get(1);
        //第三个<div class ='pad1y'>即为方法（Functions）覆盖率统计
        Element functionsDiv = pad1yels.get(2);
        //第4个表示代码总行数（Lines）统计
        Element linesDiv = pad1yels.get(3);

        String statementsCoverage = "";
        String statementsValue = "";
        //语句统计<div class ='pad1y'>下面的<span>：第1个为覆盖率，第3个为“覆盖数/总数”
        Elements statementsSpans = statementsDiv.getElementsByTag("span");
        statementsCoverage = statementsSpans.get(0).text();
        statementsValue = statementsSpans.get(2).text();
        String statementsarr[] = statementsValue.split("/");
        AllUnitCaseReportViewByGroudNameBean tempTotal = new AllUnitCaseReportViewByGroudNameBean();
        // Case-count, pass-rate and timing fields are zeroed because the page carries only
        // coverage figures; the report date is the time of parsing.
        tempTotal.setAlldefinedcase(0L);
        tempTotal.setAllpassrate("0");
        tempTotal.setAlltimespend("0");
        tempTotal.setAllcase(0L);
        tempTotal.setReportdatetime(new Date());

        //分支统计
        String branchesCoverage = "";
        String branchesValue = "";
        Elements branchesSpans = branchesDiv.getElementsByTag("span");
        branchesCoverage = branchesSpans.get(0).text();
        branchesValue = branchesSpans.get(2).text();
        String[] branchesarr = branchesValue.split("/");

        //方法统计，即方法覆盖率
        String functionsCoverage = "";
        String functionsValue = "";
        Elements functionsSpans = functionsDiv.getElementsByTag("span");
        functionsCoverage = functionsSpans.get(0).text();
        functionsValue = functionsSpans.get(2).text();
        String[] functionsarr = functionsValue.split("/");

        //代码行数统计，即行覆盖率
        String linesCoverage = "";
        String linesValue = "";
        Elements linesSpans = linesDiv.getElementsByTag("span");
        linesCoverage = linesSpans.get(0).text();
        linesValue = linesSpans.get(2).text();
        String[] linesarr = linesValue.split("/");
        // The span reads covered/total, so index 1 is the total and index 0 the covered count;
        // e.g. "120/200" gives codeline 200 and coverline 120, and non-digit text makes parseLong
        // throw.
        long codeline = Long.parseLong(linesarr[1]);
        long coverline = Long.parseLong(linesarr[0]);

        long codeMethod = Long.parseLong(functionsarr[1]);
        long coverMethods = Long.parseLong(functionsarr[0]);
        // Percent signs are stripped and the figures kept as strings, e.g. "85.5%" becomes "85.5";
        // line coverage serves as the overall coverage.
        String linesCoverageNum = linesCoverage.replace("%", "");
        String functionsCoverageNum = functionsCoverage.replace("%", "");
        String branchesCoverageNum = branchesCoverage.replace("%", "");

        tempTotal.setAllcodeline(codeline);
        tempTotal.setAllcodecoverline(coverline);
        tempTotal.setAllcoverage(linesCoverageNum);
        tempTotal.setAllMethods(codeMethod);
        tempTotal.setAllCoveredMethods(coverMethods);
        tempTotal.setAllMethodCoverageRatio(functionsCoverageNum);
        tempTotal.setAllBranchesCoverageRatio(branchesCoverageNum);

        // The single group entry repeats the totals under a fixed group name, so the total and its
        // one group always hold the same figures.
        UnitCaseReportViewByGroudNameBean tempItem = new UnitCaseReportViewByGroudNameBean();
        tempItem.setCases(0L);
        tempItem.setPassrate("0");
        tempItem.setTimespend(0L);
        tempItem.setDefinedcases(0L);
        tempItem.setSuccesscases(0L);
        tempItem.setName("前端技术项目组");
        tempItem.setBranchCoverageRatio(branchesCoverageNum);
        tempItem.setCodeline(codeline);
        tempItem.setCodecoverline(coverline);
        tempItem.setCoverage(linesCoverageNum);
        tempItem.setMethods(codeMethod);
        tempItem.setCoveredMethods(coverMethods);
        tempItem.setMethodCoverageRatio(functionsCoverageNum);
        tempTotal.getGroupentity().add(tempItem);
        return tempTotal;
    }

    /**
     * 上传代码覆盖率数据至服务端
     *
     * @param cmd
     */
    private static void uploadData(CommandLine cmd) {
        try {
            // Receives the reparsed CommandLine, which carries -params and -suburl along with the
            // host and account options.
            String ret = HttpUtils.DoDeployWebApi(cmd);
            Map<String, Object> retApi = SerializationUtils.fromJsonString(ret, Map.class);
            // Success is taken in two shapes: a top-level success equal to the string "true", or
            // else a data object whose success equals Boolean true; a Boolean true at the top
            // level fails the string test and falls through to the data check.
            if ("true".equals(retApi.get("success"))) {
                logger.info("恭喜,上传数据成功,返回值：" + StringUtils.filterLog(ret));
            }else{
                if(retApi.get("data")!=null){
                    if(((Map<String, Object>) retApi.get("data")).get("success").equals(true)){
                        logger.info("恭喜,上传数据成功,返回值：" + StringUtils.filterLog(ret));
                    }else{
                        logger.error("上传数据失败，错误内容：" + StringUtils.filterLog(ret));
                        // A rejected upload exits with 1 from inside this method, so main never
                        // logs the elapsed time.
                        System.exit(1);
                    }
                }else{
                    logger.error("上传数据失败，错误内容：" + StringUtils.filterLog(ret));
                    System.exit(1);
                }
            }
        } catch (Exception e) {
            // Upload errors are handled here and not passed back, so main's own catch never sees
            // them.
            logger.error("上传失败！", e);
            System.exit(1);
        }
    }

}
