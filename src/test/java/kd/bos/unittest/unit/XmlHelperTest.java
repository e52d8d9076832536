package kd.bos.unittest.unit;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlHelperTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void mapsEachAppIdToItsGroupAndTheLastGroupWins() throws Exception {
		File file = temp.newFile("appgroup.xml");
		Files.write(file.toPath(), ("<groups>\n<group name=\"财务组\"><app appId=\"fi\"/><app appId=\"gl\"></app></group>\n"
				+ "<group name=\"HR组\"><app appId=\"hr\"/><app appId=\"gl\"/></group>\n</groups>\n").getBytes(StandardCharsets.UTF_8));

		Map<String, Object> expected = new HashMap<>();
		expected.put("fi", "财务组");
		expected.put("gl", "HR组");
		expected.put("hr", "HR组");
		assertEquals(expected, new XmlHelper(file.getPath()).xmlToAppList());
	}
}
