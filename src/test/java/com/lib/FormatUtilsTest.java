/*
 * Pins FormatUtils' number parsing at the limits of int and long, date formatting with the two
 * patterns in use, and day counting across a clock change. For text that is out of range,
 * malformed, empty or null, the parsers return the given fallback instead of throwing.
 */
package com.lib;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class FormatUtilsTest {

	@Test
	public void toIntegerAtTheEdges() {
		assertEquals(Integer.MAX_VALUE, FormatUtils.toInteger("2147483647", -1));
		assertEquals(Integer.MIN_VALUE, FormatUtils.toInteger("-2147483648", -1));
		// Surrounding spaces and a leading plus sign are accepted, so " +12 " gives 12.
		assertEquals(12, FormatUtils.toInteger(" +12 ", -1));
		assertEquals(-7, FormatUtils.toInteger("-7", 0));
		// One past Integer.MAX_VALUE, or one below MIN_VALUE, gives the fallback -1 rather than a
		// wrapped value.
		assertEquals(-1, FormatUtils.toInteger("2147483648", -1));
		assertEquals(-1, FormatUtils.toInteger("-2147483649", -1));
		assertEquals(-1, FormatUtils.toInteger("1a", -1));
		assertEquals(-1, FormatUtils.toInteger("", -1));
		assertEquals(-1, FormatUtils.toInteger(null, -1));
	}

	@Test
	public void toLongAtTheEdges() {
		assertEquals(Long.MAX_VALUE, FormatUtils.toLong("9223372036854775807", -1));
		assertEquals(Long.MIN_VALUE, FormatUtils.toLong("-9223372036854775808", -1));
		assertEquals(-1, FormatUtils.toLong("9223372036854775808", -1));
		assertEquals(-1, FormatUtils.toLong("12 3", -1));
		assertEquals(-1, FormatUtils.toLong(null, -1));
	}

	@Test
	public void formatDateWithTheAppsTwoPatterns() {
		// GregorianCalendar months are zero-based, hence Calendar.DECEMBER. The single-digit hour,
		// minute and second check zero padding.
		Date date = new GregorianCalendar(2026, Calendar.DECEMBER, 7, 9, 5, 3).getTime();
		assertEquals("20261207", FormatUtils.formatDate("yyyyMMdd", date));
		assertEquals("2026-12-07 09:05:03", FormatUtils.formatDate("yyyy-MM-dd HH:mm:ss", date));
		assertEquals("20261207", FormatUtils.formatDate("yyyyMMdd", date));
	}

	@Test
	public void daysBetweenCountsTheDaysAcrossADaylightSavingStart() {
		TimeZone zone = TimeZone.getDefault();
		// loaded first, so that its shared formatter keeps the machine's zone for the other tests
		FormatUtils.toInteger("0", 0);
		// In this zone the clocks move forward inside the span, so the span lasts 47 hours. A
		// count that divided elapsed time by 24 hours and truncated would give 1; the expected 2
		// counts calendar days.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			assertEquals(2, FormatUtils.daysBetween("2026-03-07", "2026-03-09", "yyyy-MM-dd"));
		} finally {
			// Restored in finally, so a failing assert does not leave the default zone changed for
			// later tests in the same JVM.
			TimeZone.setDefault(zone);
		}
	}
}
