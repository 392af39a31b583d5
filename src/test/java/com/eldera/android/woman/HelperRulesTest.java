/*
 * Checks the static helpers directly with fixed input and no Android or server setup: elapsed-time
 * labels, calendar-day counts, date ordering, HTML stripping, e-mail and digit checks,
 * order-keeping de-duplication and MD5 hex digests.
 */
package com.eldera.android.woman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/** GbbHelpClass's date and text rules, and MD5 (request signing). */
public class HelperRulesTest {

	@Test
	public void dateDiffGivesLargestWholeUnitOrEmpty() {
		// Only the largest whole unit is kept and the rest is dropped. For example, 2 days 5 hours
		// reads as 2 days, 5 h 30 min reads as 5 hours, and 12 min 59 s truncates to 12 minutes.
		// Unparsable start text yields an empty label.
		assertEquals("2天", GbbHelpClass.dateDiff("2024-03-01 08:00:00", "2024-03-03 13:00:00"));
		assertEquals("5小时", GbbHelpClass.dateDiff("2024-03-01 08:00:00", "2024-03-01 13:30:00"));
		assertEquals("12分钟", GbbHelpClass.dateDiff("2024-03-01 08:00:00", "2024-03-01 08:12:59"));
		assertEquals("8秒", GbbHelpClass.dateDiff("2024-03-01 08:00:00", "2024-03-01 08:00:08"));
		assertEquals("", GbbHelpClass.dateDiff("yesterday", "2024-03-01 08:00:00"));
	}

	@Test
	public void daysBetweenCountsCalendarDaysIgnoringTimeOfDay() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		// Only the dates count. From 23:50 to 00:10 the next day gives 1, although just 20 minutes
		// pass. An earlier second argument gives a negative count, here -3 from the 4th back to
		// the 1st.
		assertEquals(1, GbbHelpClass.daysBetween(f.parse("2024-03-01 23:50"), f.parse("2024-03-02 00:10")));
		assertEquals(-3, GbbHelpClass.daysBetween(f.parse("2024-03-04 01:00"), f.parse("2024-03-01 23:00")));
	}

	@Test
	public void compareDateOrdersDaysAndTreatsBadTextAsEqual() {
		// Month and day need not be zero-padded, and the result is only 1, -1 or 0. Empty text
		// compares as equal instead of failing.
		assertEquals(1, GbbHelpClass.compare_date("2024-3-10", "2024-03-09"));
		assertEquals(-1, GbbHelpClass.compare_date("2023-12-31", "2024-1-1"));
		assertEquals(0, GbbHelpClass.compare_date("2024-3-7", "2024-03-07"));
		assertEquals(0, GbbHelpClass.compare_date("", "2024-03-07"));
	}

	@Test
	public void delHTMLTagDropsScriptsStylesAndTags() {
		// Script and style blocks go along with their contents, and tag case is ignored. The space
		// between elements survives and outer whitespace is trimmed. Null gives empty text.
		assertEquals("标题 正文", GbbHelpClass.delHTMLTag(
				"  <p><b>标题</b> <script type=\"text/javascript\">alert(1)</script><STYLE>p{}</STYLE>正文<br/></p>\n"));
		assertEquals("", GbbHelpClass.delHTMLTag(null));
	}

	@Test
	public void emailAndNumberChecks() {
		assertTrue(GbbHelpClass.isEmail("li.li+q@mail.example.cn"));
		assertFalse(GbbHelpClass.isEmail("lili@example"));
		assertFalse(GbbHelpClass.isEmail("lili.example.cn"));
		assertFalse(GbbHelpClass.isEmail(null));
		assertFalse(GbbHelpClass.isEmail("a b@example.cn"));
		assertTrue(GbbHelpClass.isNumeric("0123456789"));
		assertFalse(GbbHelpClass.isNumeric("12a"));
		assertFalse(GbbHelpClass.isNumeric(""));
		assertFalse(GbbHelpClass.isNumeric(null));
	}

	@Test
	public void removeDuplicateWithOrderKeepsFirstOfEach() {
		ArrayList<String> months = new ArrayList<String>(Arrays.asList("2024-03", "2024-02", "2024-03", "2024-01", "2024-02"));
		// Later duplicates are dropped, so each value stays at the position where it first
		// appeared.
		assertEquals(Arrays.asList("2024-03", "2024-02", "2024-01"), GbbHelpClass.removeDuplicateWithOrder(months));
	}

	@Test
	public void md5IsLowerHexOfUtf8() {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.getMD5(""));
		assertEquals("a7bac2239fcdcb3a067903d8077c4a07", MD5.getMD5("中文"));
	}
}
