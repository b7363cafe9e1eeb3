/*
 * Checks the time, string, profile and XML helpers of this package. TimeConvert turns clock text
 * into Unix seconds in the default time zone and back, and works out whole-month ranges.
 * StringUtil handles file extensions, truncation, padding and number tests. ProfileXML reads the
 * first node an XPath selects from a file and answers an empty string for missing nodes or files.
 * GlobalInfo's shipped settings are checked against fixed values.
 */
package cn.zalrefen.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/** The time, string, profile and XML helpers of cn.zalrefen.common. */
public class CommonHelpersTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void timeConvertRoundTripsUnixTimeAndClockText() {
		// Parsing and formatting both use the same default time zone, so the round trip holds in
		// any zone.
		int t = TimeConvert.getTimeInt("2014-09-26 08:30:15");
		assertEquals("2014-09-26 08:30:15", TimeConvert.getDateTimeFromUnix((long) t));
		// This variant takes the seconds as text and leaves the seconds off the result.
		assertEquals("2014-09-26 08:30", TimeConvert.getDateTimeFromUnix1(String.valueOf(t)));
		// Null input is shown as "-".
		assertEquals("-", TimeConvert.getDateTimeFromUnix((Object) null));
		// Three fields are hours, minutes and seconds: 1 * 3600 + 2 * 60 + 3 = 3723.
		assertEquals(3723, TimeConvert.getOnlyTimeInt("01:02:03"));
		// Two fields count as minutes and seconds: 5 * 60 + 0 = 300.
		assertEquals(300, TimeConvert.getOnlyTimeInt("5:00"));
		assertEquals("01:02:03", TimeConvert.getTimeStrFromInt(3723));
	}

	@Test
	public void unparsableTimeFallsBackToNow() {
		// Text that cannot be parsed yields the current time, so the result must lie between two
		// reads of the clock.
		int before = TimeConvert.getNowTimeInt();
		int t = TimeConvert.getTimeInt("not a time");
		assertTrue(before <= t && t <= TimeConvert.getNowTimeInt());
	}

	@Test
	public void monthRangesSpanWholeMonths() {
		// A month range runs from midnight on the first of the month to midnight on the first of
		// the next month.
		int[] june = TimeConvert.getMonthTimestamp("2014", "06");
		assertEquals(TimeConvert.getTimeInt("2014-06-01 00:00:00"), june[0]);
		assertEquals(TimeConvert.getTimeInt("2014-07-01 00:00:00"), june[1]);
		int[] december = TimeConvert.getMonthTimestamp("2014", "12");
		// For December, the end of the range rolls over into January of the next year.
		assertEquals(TimeConvert.getTimeInt("2015-01-01 00:00:00"), december[1]);

		Calendar c = Calendar.getInstance();
		int[] current = TimeConvert.getCurrentMonthTimestamp();
		// set leaves the milliseconds of the current time in place, and dividing by 1000 drops
		// them before the comparison.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
		assertEquals(c.getTimeInMillis() / 1000, current[0]);
		c.add(Calendar.MONTH, 1);
		assertEquals(c.getTimeInMillis() / 1000, current[1]);
	}

	@Test
	public void currentAndLastMonthNameTheCalendarMonths() {
		Calendar c = Calendar.getInstance();
		assertEquals(String.valueOf(c.get(Calendar.YEAR)), TimeConvert.getCurrentYear());
		// The month is 1-based and padded to two digits, so January is "01".
		assertEquals(String.format("%02d", c.get(Calendar.MONTH) + 1), TimeConvert.getCurrentMonth());
		// Going back one month through Calendar also moves the year back in January.
		c.add(Calendar.MONTH, -1);
		assertEquals(String.valueOf(c.get(Calendar.YEAR)), TimeConvert.getLastYear());
		assertEquals(String.format("%02d", c.get(Calendar.MONTH) + 1), TimeConvert.getLastMonth());
	}

	@Test
	public void stringUtilRules() {
		// The extension starts at the last dot, so "a.b.txt" gives ".txt".
		assertEquals(".txt", StringUtil.getFileNameExt("a.b.txt"));
		assertEquals("", StringUtil.getFileNameExt("README"));
		// A name whose only dot comes first, such as ".profile", has no extension.
		assertEquals("", StringUtil.getFileNameExt(".profile"));
		// The result is 6 characters in all: the first 3 characters followed by "...".
		assertEquals("abc...", StringUtil.getSubStr("abcdefghij", 6));
		assertEquals("abc", StringUtil.getSubStr("abc", 6));
		assertTrue(StringUtil.isNumber("-12.5"));
		assertFalse(StringUtil.isNumber("12a"));
		assertFalse(StringUtil.isNumber(""));
		// zerofill pads on the left up to the width, and longer text is left as it is.
		assertEquals("07", StringUtil.zerofill("7", 2));
		assertEquals("123", StringUtil.zerofill("123", 2));
		// zerofillLast pads the fraction to 3 digits; text with no fraction is unchanged.
		assertEquals("1.500", StringUtil.zerofillLast("1.5", 3));
		assertEquals("15", StringUtil.zerofillLast("15", 3));
		// " and " is returned only when a condition already exists, so further conditions can be
		// appended.
		assertEquals(" and ", StringUtil.sqlAddCond("a=1"));
		assertEquals("", StringUtil.sqlAddCond(""));
		assertEquals("", StringUtil.GBKToLatin1(null));
		// GBK encodes each of these two Chinese characters in 2 bytes, and reading the 4 bytes as
		// Latin-1 gives one character per byte.
		assertEquals(4, StringUtil.GBKToLatin1("\u4e2d\u6587").length());
		Calendar end = Calendar.getInstance();
		end.setTime(StringUtil.getEndOfMonth(0));
		// getEndOfMonth(0) must land on the last day of the current month, whether that month has
		// 28, 29, 30 or 31 days.
		assertEquals(end.getActualMaximum(Calendar.DAY_OF_MONTH), end.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void profileXmlReadsTheFirstNodeOfAnXPath() throws Exception {
		File xml = tmp.newFile("profile.xml");
		FileOutputStream out = new FileOutputStream(xml);
		// Two parame nodes share a path, so a plain path picks the first and an attribute
		// predicate can pick the second.
		out.write(("<app><user><parame type='str'>alice</parame><parame type='int'>7</parame></user></app>").getBytes("UTF-8"));
		out.close();
		ProfileXML profile = new ProfileXML(xml.getPath());
		assertEquals("7", profile.getValue("/app/user/parame[@type='int']"));
		// A path that selects no node gives an empty string rather than null.
		assertEquals("", profile.getValue("/app/none"));
		assertEquals("alice", ProfileXML.getValue(xml.getPath(), "/app/user/parame"));
	}

	@Test
	public void profileXmlGivesEmptyTextForMissingOrBrokenFiles() throws Exception {
		// A missing file and a truncated document both give an empty string instead of throwing.
		assertEquals("", new ProfileXML(new File(tmp.getRoot(), "missing.xml").getPath()).getValue("/app"));
		File broken = tmp.newFile("broken.xml");
		FileOutputStream out = new FileOutputStream(broken);
		out.write("<app><user>".getBytes("UTF-8"));
		out.close();
		assertEquals("", ProfileXML.getValue(broken.getPath(), "/app/user"));
	}

	@Test
	public void globalInfoLoadsTheShippedSettings() {
		assertEquals("1.0", GlobalInfo.versionNo);
		assertEquals(3600, GlobalInfo.TOKEN_EXPIRED_TIME);
		assertEquals(3600, GlobalInfo.LOGIN_TOKEN_EXPIRED_TIME);
		assertEquals(1, GlobalInfo.LOGIN_KEY_ID);
	}
}
