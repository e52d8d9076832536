/*
 * Checks SerializationUtils in several areas. JSON uses a fixed date-time format, drops nulls
 * unless asked not to, and skips unknown fields. Ten-character dates are read as days, also from
 * several threads at once. Lists are read with a given item type, and the byte-array and
 * Java-serialization helpers round-trip.
 */
package kd.bos.toolkit.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kd.bos.unittest.ret.KDCaseMethodResult;

import org.junit.Test;

public class SerializationUtilsTest {

	public static class Dated {
		public Date at;
		public String note;
	}

	@Test
	public void jsonUsesTheDateFormatAndDropsNulls() throws Exception {
		Dated dated = new Dated();
		dated.at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-01 08:30:15");
		assertEquals("{\"at\":\"2026-12-01 08:30:15\"}", SerializationUtils.toJsonString(dated));
		// Passing false keeps the null note field that the one-argument form leaves out.
		assertEquals("{\"at\":\"2026-12-01 08:30:15\",\"note\":null}", SerializationUtils.toJsonString(dated, false));

		// The unknown property is ignored and does not fail the read.
		Dated back = SerializationUtils.fromJsonString("{\"at\":\"2026-12-01 08:30:15\",\"unknown\":1}", Dated.class);
		assertEquals(dated.at, back.at);
	}

	@Test
	public void aDateOfTenCharactersIsReadAsADay() throws Exception {
		Dated day = SerializationUtils.fromJsonString("{\"at\":\"2026-12-01\"}", Dated.class);
		// A ten-character value is read as that day at midnight in the default time zone, the same
		// as SimpleDateFormat gives with the day-only pattern.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-01"), day.at);
	}

	@Test
	public void daysAreReadRightByThreadsAtOnce() throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(4);
		try {
			List<Future<Date>> read = new ArrayList<>();
			List<String> days = new ArrayList<>();
			for (int i = 0; i < 400; i++) {
				// Years run through the century and months from 1 to 12, and days stay at 28 or
				// below so every month is valid; 400 values on four threads make overlapping
				// parses likely.
				String day = String.format("20%02d-%02d-%02d", i % 100, i % 12 + 1, i % 28 + 1);
				days.add(day);
				read.add(pool.submit(() -> SerializationUtils.<Dated>fromJsonString("{\"at\":\"" + day + "\"}", Dated.class).at));
			}
			for (int i = 0; i < days.size(); i++) {
				// The futures are kept in submission order, so the i-th future must give the i-th
				// day.
				assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse(days.get(i)), read.get(i).get());
			}
		} finally {
			pool.shutdownNow();
		}
	}

	@Test
	public void listsAreReadAsTheItemType() {
		List<?> list = SerializationUtils.fromJsonStringToList("[{\"methodName\":\"testA\",\"completed\":true}]", KDCaseMethodResult.class);
		KDCaseMethodResult result = (KDCaseMethodResult) list.get(0);
		assertEquals("testA", result.getMethodName());
	}

	@Test
	public void bytesAndObjectsRoundTrip() throws Exception {
		byte[] bytes = { 1, -2, 127, -128 };
		assertEquals("1,-2,127,-128", SerializationUtils.intArrayToString(bytes));
		assertArrayEquals(bytes, SerializationUtils.stringToIntArray("1,-2,127,-128"));
		// An empty array gives null, not an empty string.
		assertNull(SerializationUtils.intArrayToString(new byte[0]));

		assertEquals(Arrays.asList("a", "b"), SerializationUtils.fromByte(SerializationUtils.toByte(Arrays.asList("a", "b"))));
		// A plain Object is not Serializable, so toByte returns null for it.
		assertNull(SerializationUtils.toByte(new Object()));
	}
}
