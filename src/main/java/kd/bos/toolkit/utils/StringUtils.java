/*
 * String helpers shared by the tools: blank and empty checks, a separator split with optional
 * trimming, and filterLog, which makes a text safe for one log line.
 */
package kd.bos.toolkit.utils;

import java.util.regex.Pattern;

public class StringUtils {

	private StringUtils() {
	}

	/**
	 * Drops CR and LF, so a value cannot start a forged log line; null stays null.
	 */
	public static String filterLog(String str) {
		if (str == null) {
			return null;
		}
		return str.replaceAll("[\r\n]", "");
	}

	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * True for null, empty or white space only.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().isEmpty();
	}

	/**
	 * Splits at every separator, keeping empty pieces; with trim each piece is trimmed, so
	 * "fi, hr" gives fi and hr.
	 */
	public static String[] split(String str, boolean trim, char separator) {
		String[] pieces = str.split(Pattern.quote(String.valueOf(separator)), -1);
		if (trim) {
			for (int i = 0; i < pieces.length; i++) {
				pieces[i] = pieces[i].trim();
			}
		}
		return pieces;
	}
}
