/*
 * Writes one string to a text file in a single call, creating the file if needed and closing the
 * writer even when writing throws.
 */
package kd.bos.toolkit.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {

	/**
	 * string to text.
	 * 
	 * @param fullName
	 *            The need be written file full path.
	 * @param context
	 *            Use to be written.
	 * @throws IOException
	 */
	public static void logToTxt(String fullName, String context)
			throws IOException {
		BufferedWriter out = null;
		try {
			File writename = new File(fullName);
			writename.createNewFile(); // 创建新文件
			// FileWriter opens without append and uses the platform default encoding, so an
			// existing file's contents are replaced.
			out = new BufferedWriter(new FileWriter(writename));
			out.write(context);
			out.flush(); // 把缓存区内容压入文件
		} finally {
			if (out != null) out.close(); // 最后记得关闭文件;
		}
	}
}
