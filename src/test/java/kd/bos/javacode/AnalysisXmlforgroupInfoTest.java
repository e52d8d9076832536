/*
 * Feeds small group XML documents to AnalysisXmlforgroupInfo.getGroupInfopackage through temporary
 * files. One test checks that groups, packages and filesets come back in document order with
 * ${name} properties replaced. The other checks that a document carrying a DOCTYPE is refused with
 * a parse error.
 */
package kd.bos.javacode;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import kd.bos.javacode.entity.GroupInfogForPackage;
import kd.bos.javacode.entity.PackageInfoForFileInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXParseException;

public class AnalysisXmlforgroupInfoTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Writes the XML as UTF-8 to a new temporary file and returns its path, which is the form
	 * getGroupInfopackage takes.
	 */
	private String file(String xml) throws Exception {
		File file = temp.newFile();
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	@Test
	public void readsGroupsPackagesAndFilesetsWithPropertiesSubstituted() throws Exception {
		List<GroupInfogForPackage> groups = AnalysisXmlforgroupInfo.getGroupInfopackage(file("<project>\n"
				+ "  <property name=\"root\" value=\"/opt/app\"/>\n"
				+ "  <property name=\"ver\" value=\"2\"/>\n"
				+ "  <group name=\"G1\">\n"
				+ "    <package name=\"kdcore\">\n"
				+ "      <fileset dir=\"${root}/lib\" beforedir=\"${root}/old\"/>\n"
				+ "      <fileset dir=\"${root}/lib${ver}\" beforedir=\"/plain\"/>\n"
				+ "    </package>\n"
				+ "    <package name=\"kdext\">\n"
				+ "      <fileset dir=\"ext\" beforedir=\"ext-old\"/>\n"
				+ "    </package>\n"
				+ "  </group>\n"
				+ "</project>\n"));

		assertEquals(1, groups.size());
		assertEquals("G1", groups.get(0).getName());
		List<PackageInfoForFileInfo> packages = groups.get(0).getPackageInfos();
		assertEquals("kdcore", packages.get(0).getName());
		// Each fileset becomes a one-entry map from beforedir to dir, with properties replaced in
		// both: ${root}/old gives the key /opt/app/old, and ${root}/lib gives the value
		// /opt/app/lib.
		assertEquals(Collections.singletonMap("/opt/app/old", "/opt/app/lib"), packages.get(0).getFileset().get(0));
		// Two properties in one value are both replaced, so ${root}/lib${ver} gives /opt/app/lib2,
		// while a value with none, /plain, is kept as written.
		assertEquals(Collections.singletonMap("/plain", "/opt/app/lib2"), packages.get(0).getFileset().get(1));
		assertEquals("kdext", packages.get(1).getName());
		// A package with no properties in its filesets keeps its plain relative paths.
		assertEquals(Collections.singletonMap("ext-old", "ext"), packages.get(1).getFileset().get(0));
	}

	@Test(expected = SAXParseException.class)
	public void aDocumentWithADoctypeIsRefused() throws Exception {
		AnalysisXmlforgroupInfo.getGroupInfopackage(file("<?xml version=\"1.0\"?>\n<!DOCTYPE project>\n<project>\n</project>\n"));
	}
}
