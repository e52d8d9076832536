/*
 * Reads an XML description of groups, packages and file sets into a list of GroupInfogForPackage
 * objects. getGroupInfopackage first collects every property element's name and value. It then
 * walks each group element's child elements as packages and each package's child elements as file
 * entries, substituting ${name} placeholders in their dir and beforedir attributes. The builder is
 * created once in the static block, and each call replaces the static document and infos fields,
 * so earlier results are not kept there. main parses APPGROUPFILE and logs each group.
 */
package kd.bos.javacode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import kd.bos.javacode.entity.GroupInfogForPackage;
import kd.bos.javacode.entity.PackageInfoForFileInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AnalysisXmlforgroupInfo {

	private static final Log logger = LogFactory.getLog(AnalysisXmlforgroupInfo.class);
	
	/**
	 * Shared by every call; db stays null if the static block's configuration fails, and
	 * getGroupInfopackage then fails on its first line.
	 */
	private static DocumentBuilderFactory dbFactory = null;
	private static DocumentBuilder db ;
	private static Document document;
	private static List<GroupInfogForPackage> infos;
	public static final String APPGROUPFILE="D:\\testfile\\appforgroup.xml";
	
	static
	{
		try {
			dbFactory = DocumentBuilderFactory.newInstance();
			// Secure processing is enabled and any DOCTYPE declaration is rejected, so a document
			// containing one fails to parse.
			dbFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			db = dbFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			logger.error(e.getMessage(),e);
		}
	}
	
	//传入解析group信息的xml文件，返回groupInfo信息list
	public static List<GroupInfogForPackage> getGroupInfopackage(String fileName) throws SAXException, IOException {
		document = db.parse(fileName);
		Map<String,String> properties=new HashMap<String,String>(16);
		Set<String> propname=new HashSet<>(16);
		NodeList propertyList=document.getElementsByTagName("property");
		// Each property needs both name and value attributes; a missing one makes getNamedItem
		// return null and throws NullPointerException. A repeated name keeps the last value.
		for (int i = 0; i < propertyList.getLength(); i++) {
			Node node=propertyList.item(i);
			NamedNodeMap propertyNodeMap=node.getAttributes();
			String name=propertyNodeMap.getNamedItem("name").getTextContent();
			propname.add(name);
			String value=propertyNodeMap.getNamedItem("value").getTextContent();
			properties.put(name, value);
		}
				
		NodeList groupList=document.getElementsByTagName("group");
		infos=new ArrayList<>();
		//逐个group循环，读取其中的package
		for (int j = 0; j < groupList.getLength(); j++) {
			GroupInfogForPackage groupInfogForPackage=new GroupInfogForPackage();
			Node groupNode=groupList.item(j);
			NamedNodeMap groupNodeMap=groupNode.getAttributes();
			String group=groupNodeMap.getNamedItem("name").getTextContent();
			groupInfogForPackage.setName(group);
			//一个group循环package时，打开读取一个group 里面的List<NodeList>
			NodeList gList=groupNode.getChildNodes();
			List<PackageInfoForFileInfo> packageInfos=new ArrayList<>(10);
			//逐个读取子节点，跳过换行、注释等非元素节点
			for (int k = 0; k < gList.getLength(); k++) {
				PackageInfoForFileInfo packageInfo=new PackageInfoForFileInfo();
				//取到<gn>节点，下一步取gnode节点下面的fileset节点
				Node gnode=gList.item(k);
				if (gnode.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				NamedNodeMap pkNodeMap=gnode.getAttributes();
				String packagename=pkNodeMap.getNamedItem("name").getTextContent();
				packageInfo.setName(packagename);
				//一个fileset节点又多个include组成
				NodeList pList=gnode.getChildNodes();
				List<Map<String,String>> fileInfos=new ArrayList<>(10);
				//一个fileset里面有多个include循环
				for (int l = 0; l < pList.getLength(); l++) {
					Map<String,String> fileInfo=new HashMap<>();
					Node pNode=pList.item(l);
					if (pNode.getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}
					NamedNodeMap fileNodeMap=pNode.getAttributes();
					String filedir=fileNodeMap.getNamedItem("dir").getTextContent();
					String beforefiledir=fileNodeMap.getNamedItem("beforedir").getTextContent();
					
					// Every property is tried in turn: with property root=/opt, a dir of
					// ${root}/lib becomes /opt/lib. The contains check looks for the bare name,
					// but replace changes only the ${name} form.
					for(String p:propname)
					{
						if(filedir.contains(p)) {
							filedir=filedir.replace("${"+p+"}", properties.get(p));
						}
						if(beforefiledir.contains(p)) {
							beforefiledir=beforefiledir.replace("${"+p+"}", properties.get(p));
						}
					}
					
					
					// Each file entry becomes its own single-entry map from the resolved beforedir
					// to the resolved dir.
					fileInfo.put(beforefiledir, filedir);
					fileInfos.add(fileInfo);
				}
				packageInfo.setFileset(fileInfos);
				packageInfos.add(packageInfo);
			}
			groupInfogForPackage.setPackageInfos(packageInfos);
			infos.add(groupInfogForPackage);
		}
		return infos;
	}
	
	public static void main(String[] args) {
		try {
			List<GroupInfogForPackage> list = getGroupInfopackage(APPGROUPFILE);
			for (GroupInfogForPackage groupInfogForPackage : list) {
				logger.info(groupInfogForPackage);
			}
			
		} catch (Exception e) {
			logger.info("文件格式错误读取失败");
		}
		
	}
}
