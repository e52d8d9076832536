/*
 * Runs an external line-counting command and turns the tab-separated output lines whose first
 * field is Java into counts on a LogJavaCodeInfoForpackageEntity. exeCmd fills the total counts on
 * a new entity, while exeCmd2 fills the package counts on an entity the caller passes in.
 * writeStringToFile saves a string to a file as UTF-8.
 */
package kd.bos.javacode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.javacode.entity.LogJavaCodeInfoForpackageEntity;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/***
 * 分析执行javacode统计命令后的字符串，组装为LogJavaCodeInfoForpackageEntity实体
 *
 */
public class JavacodeResult {
	private static final Log logger = LogFactory.getLog(JavacodeResult.class);
	
	/**
	 * 把执行javacode查看代码量后返回的String写入分析的文件地址
	 * @param filePath
	 * @param param
	 * @throws IOException
	 */
	public static void writeStringToFile(String filePath, String param) throws IOException {

			File file = new File(filePath);
		   // The file is created or overwritten; a FileNotFoundException is logged and, like
		   // other IOExceptions, reaches the caller.
		   try (PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "utf-8")));)
		   {
			   out.write(param);
		   }catch (FileNotFoundException e) {
			   logger.error(e.getMessage());
			   throw e;
		   }
	}
	/**
	 * 执行javacode统计命令，打印信息写入日志，并且
	 * 返回一个实体LogJavaCodeInfoForpackageEntity
	 * @param commandStr
	 * @throws IOException
	 */
	public static LogJavaCodeInfoForpackageEntity exeCmd(String []commandStr) throws IOException{
		LogJavaCodeInfoForpackageEntity ljcinfo=new LogJavaCodeInfoForpackageEntity();
		
		//执行后的执行文件返回，以及统计代码信息数据；错误输出交给本进程，子进程不会因其写满而阻塞
		Process p = new ProcessBuilder(commandStr).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		try (BufferedReader br=new BufferedReader(new InputStreamReader(p.getInputStream()));){
			String line = null;
			while (( line = br.readLine()) != null) {
				// The four fields after the label go to total, totalblk, totalcmt and totalnbnc in
				// order, so Java, 120, 10, 20, 90 separated by tabs sets 120, 10, 20 and 90. Other
				// languages such as JavaScript are skipped. With several Java lines the last one
				// wins, and a short or non-numeric line stops the reading with an IOException.
				if(line.startsWith("Java\t")){
				      String[] ss=line.trim().split("\t");
				      ljcinfo.setTotal(Integer.valueOf(ss[1]));
				      ljcinfo.setTotalblk(Integer.valueOf(ss[2]));
				      ljcinfo.setTotalcmt(Integer.valueOf(ss[3]));
				      ljcinfo.setTotalnbnc(Integer.valueOf(ss[4]));
				      logger.info(line.replaceAll("[\r\n]", ""));
				    }
				}
			}catch (Exception e) {
				logger.error(e.getMessage());
				throw new IOException(e.getMessage(), e);
			}
		
		return ljcinfo;
		
	}
	
	public static LogJavaCodeInfoForpackageEntity exeCmd2(String []commandStr,LogJavaCodeInfoForpackageEntity ljcinfo) throws IOException{
		Process p = new ProcessBuilder(commandStr).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		
		try (BufferedReader br=new BufferedReader(new InputStreamReader(p.getInputStream()));){
			String line = null;
			List<String> list=new ArrayList<>();
			while (( line = br.readLine()) != null) {
				if(line.startsWith("Java\t")){
					list.add(line);
					logger.info(line);
				}
			}
			
			// The seven fields after the label go to setPackageadd, setPackagemod, setPackagedel,
			// setPackageaandm, setPackageblk, setPackagecmt and setPackagenbnc in that order. Each
			// Java line overwrites the previous one, so the last decides, and a short or
			// non-numeric line fails with an IOException.
			for(String ls:list){
				 String[] ss=ls.trim().split("\t");
				      ljcinfo.setPackageadd(Integer.valueOf(ss[1]));
				      ljcinfo.setPackagemod(Integer.valueOf(ss[2]));
				      ljcinfo.setPackagedel(Integer.valueOf(ss[3]));
				      ljcinfo.setPackageaandm(Integer.valueOf(ss[4]));
				      ljcinfo.setPackageblk(Integer.valueOf(ss[5]));
				      ljcinfo.setPackagecmt(Integer.valueOf(ss[6]));
				      ljcinfo.setPackagenbnc(Integer.valueOf(ss[7]));
				      
			}
		
			}catch (Exception e) {
				logger.error(e.getMessage());
				throw new IOException(e.getMessage(), e);
			}
		return ljcinfo;
	}
}
