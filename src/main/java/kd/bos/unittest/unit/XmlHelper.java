/*
 * Reads an XML file into one string, parses it with jsoup's XML parser, and builds a map from each
 * app's appId to the name attribute of its enclosing group element. The constructor fixes the
 * path, and each call to xmlToAppList re-reads the file.
 */
package kd.bos.unittest.unit;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

/**
 * xml转换
 */
public class XmlHelper {
    private static final Log logger = LogFactory.getLog(XmlHelper.class);
    private String xmlFilePath;

    public XmlHelper(String xmlFilePath) {
        this.xmlFilePath = xmlFilePath;
    }

    public String getXmlStringFromFile() throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        try (FileReader fileReader = new FileReader(xmlFilePath); BufferedReader bufferedReader = new BufferedReader(fileReader)) {
            String line;
            // readLine strips line endings, so lines are joined with no separator between them.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * app集合：appId 到所属分组名称的映射
     */
    public Map<String, Object> xmlToAppList() throws IOException {
        String xmlStr = this.getXmlStringFromFile();
        Map<String, Object> app = new HashMap<>();
        // The XML parser keeps the case of attribute names such as appId.
        Document document = Jsoup.parse(xmlStr, "", Parser.xmlParser());
        // Matches group elements at any depth in the parsed tree.
        Elements groupItems = document.select("group");

        for (Element groupItem : groupItems) {
            Attributes ats = groupItem.attributes();
            String groupName = ats.get("name");

            Elements appItems = groupItem.children();
            // Only direct children are read, and every child counts as an app whatever its tag.
            for (Element appItem : appItems) {
                String appid = appItem.attributes().get("appId");
                // A repeated appId is overwritten, so an app listed under group X and then under Y
                // maps to Y.
                app.put(appid, groupName);
            }

        }
        return app;
    }

    /**
     * Loads a fixed local file and logs the resulting map.
     */
    public static void main(String[] args) throws Exception {
        XmlHelper xml = new XmlHelper("D:\\work\\单元测试\\覆盖率\\txt\\appNameToID.xml");
        Map<String, Object> appList = xml.xmlToAppList();
        logger.info(appList);
    }
}
