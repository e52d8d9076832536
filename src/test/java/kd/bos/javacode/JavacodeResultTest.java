/*
 * Checks how JavacodeResult reads counts from a command's tab-separated output and how it writes
 * text files. The command is printf with the wanted output as its format, so each test controls
 * exactly what exeCmd and exeCmd2 read; this needs printf on the PATH.
 */
package kd.bos.javacode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kd.bos.javacode.entity.LogJavaCodeInfoForpackageEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JavacodeResultTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private static String[] printing(String output) {
		return new String[] { "printf", output };
	}

	@Test
	public void readsTheCountsOfTheJavaLine() throws Exception {
		// Only the line whose first field is exactly Java is read, not the JavaScript one; its
		// four numbers go to total, blank, comment and nbnc in that order.
		LogJavaCodeInfoForpackageEntity total = JavacodeResult.exeCmd(printing("Language\tfiles\nJava\t120\t10\t20\t90\nJavaScript\t50\t5\t5\t40\n"));
		assertEquals(Integer.valueOf(120), total.getTotal());
		assertEquals(Integer.valueOf(10), total.getTotalblk());
		assertEquals(Integer.valueOf(20), total.getTotalcmt());
		assertEquals(Integer.valueOf(90), total.getTotalnbnc());

		// exeCmd2 reads seven numbers in the order add, mod, del, aandm, blk, cmt, nbnc. It also
		// carries over the total of the entity passed in, which is 120 here.
		LogJavaCodeInfoForpackageEntity pkg = JavacodeResult.exeCmd2(printing("Java\t7\t6\t5\t4\t3\t2\t1\nJavaScript\t9\t9\t9\t9\t9\t9\t9\n"), total);
		assertEquals(Integer.valueOf(7), pkg.getPackageadd());
		assertEquals(Integer.valueOf(6), pkg.getPackagemod());
		assertEquals(Integer.valueOf(5), pkg.getPackagedel());
		assertEquals(Integer.valueOf(4), pkg.getPackageaandm());
		assertEquals(Integer.valueOf(3), pkg.getPackageblk());
		assertEquals(Integer.valueOf(2), pkg.getPackagecmt());
		assertEquals(Integer.valueOf(1), pkg.getPackagenbnc());
		assertEquals(Integer.valueOf(120), pkg.getTotal());
	}

	@Test
	public void aJavaLineThatIsNotNumbersOrTooShortFails() {
		// Each output has a good Java line before the bad one, so the IOException must come from
		// the later line, whether it holds a word instead of numbers or too few fields.
		assertThrows(IOException.class, () -> JavacodeResult.exeCmd(printing("Java\t120\t10\t20\t90\nJava\tmany\n")));
		assertThrows(IOException.class, () -> JavacodeResult.exeCmd2(printing("Java\t7\t6\t5\t4\t3\t2\t1\nJava\t8\t9\n"),
				new LogJavaCodeInfoForpackageEntity()));
	}

	@Test
	public void writesTextAsUtf8() throws Exception {
		File file = new File(temp.getRoot(), "count.txt");
		// The text is not ASCII, so reading the file back as UTF-8 shows which encoding was used.
		JavacodeResult.writeStringToFile(file.getPath(), "代码行数 120");
		assertEquals("代码行数 120", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}
}
