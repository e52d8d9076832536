/*
 * Command-line tool that reads a text file and uploads its content through
 * HttpUtils.DoDeployWebApi, then checks the JSON reply. main parses the options, loads the file
 * named by txtpath with analysistxtforgroupInfo, parses the arguments again with that content
 * added as the params value, and sends the request. Any failure ends the process with exit status
 * 1.
 */
package kd.bos.javacode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

import kd.bos.toolkit.utils.HttpUtils;
import kd.bos.toolkit.utils.SerializationUtils;
import kd.bos.toolkit.utils.StringUtils;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JavaCodeInfoToWebApiServer {
	private static final Log logger = LogFactory.getLog(JavaCodeInfoToWebApiServer.class);
	
	public static void main(String[] args) {
		
		try {
		Options options = new Options();
		options.addOption("hostUrl", true, "");
		options.addOption("tenantId", true, "");
		options.addOption("userId", true, "");
		options.addOption("appId", true, "");
		options.addOption("accountId", true, "");
		options.addOption("appNumber", true, "");
		options.addOption("appPwd", true, "");
		options.addOption("params", true, "");
		options.addOption("htype", true, "");
		options.addOption("suburl", true, "");
		options.addOption("txtpath", true, "");
		
		CommandLineParser parser = new DefaultParser();
		CommandLine cmd = parser.parse(options, args);
		String txtpath=cmd.getOptionValue("txtpath");
		String param=JavaCodeInfoToWebApiServer.analysistxtforgroupInfo(txtpath);
		
		//把文件内容作为-params参数追加到原有参数后面重新解析
		int length=args.length;
		// The new array keeps every original argument and adds -params and the file content as the
		// last two, e.g. {-txtpath, a.txt} becomes {-txtpath, a.txt, -params, content}.
		String [] argsNew=new String[length+2];
		System.arraycopy(args, 0, argsNew, 0, length);
		argsNew[argsNew.length-2]="-params";
		argsNew[argsNew.length-1]=param;
		cmd = parser.parse(options, argsNew);
		logger.info("开始上传统计信息到服务器");
				
		String ret= HttpUtils.DoDeployWebApi(cmd);
		Map retApi=SerializationUtils.fromJsonString(ret, Map.class);
		// The upload counts as successful when the top-level success value equals the string
		// "true", or else when the data map's success value equals Boolean true; a missing success
		// key throws NullPointerException, which the outer catch turns into exit status 1.
		if(retApi.get("success").equals("true")) {
			logger.info("恭喜,上传数据成功,返回值："+StringUtils.filterLog(ret));
		}else {
			if (retApi.get("data") != null ) {
				if( ((Map)retApi.get("data")).get("success").equals(true))  {
					logger.info("恭喜,上传数据成功,返回值："+StringUtils.filterLog(ret));
				}else {
					logger.error("上传数据失败，错误内容："+StringUtils.filterLog(ret));
					//使用非零表示从程序异常退出
	    			System.exit(1);
				}
			}else {
					logger.error("上传数据失败，错误内容："+StringUtils.filterLog(ret));
					//使用非零表示从程序异常退出
	    			System.exit(1);
				}
			}
		} catch (Exception e) {
			logger.error("上传失败！",e);
			//使用非零表示从程序异常退出
			System.exit(1);
		}
	}
	
	/**
	 * *读取文件内容（按utf-8，去掉换行）
	 * @param filepath 文件路径
	 * @return 文件内容
	 * @throws IOException 读取失败
	 */
	public static String analysistxtforgroupInfo(String filepath) throws IOException
	{
		// Lines are appended without separators, so a file holding a, a line break, then b yields
		// ab. An IOException, such as a missing file, is logged and passed on, so nothing is
		// uploaded.
		StringBuilder sb = new StringBuilder();
		String temp="";
        try {
           
        	try(FileInputStream fStream=new FileInputStream(new File(filepath));)
        	{
        		 try(InputStreamReader isr=new InputStreamReader(fStream,"utf-8");)
        		 {
        			 try(BufferedReader br=new BufferedReader(isr);)
        			    {
        					while ((temp = br.readLine()) != null) {
        					    sb.append(temp);
        					}
        			    }
        		 }
        	}
        } catch (IOException e) {
            logger.error(e.getMessage());
            throw e;
        }
        return sb.toString();
	}

}
