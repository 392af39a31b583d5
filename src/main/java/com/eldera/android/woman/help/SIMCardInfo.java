/*
 * Names the Chinese mobile carrier of a phone number by matching its first three digits against
 * three fixed prefix lists, after trimming whitespace and dropping a leading +86.
 */
package com.eldera.android.woman.help;

/**
 * 手机号运营商
 */
public class SIMCardInfo {

	/**
	 * The lists are checked in the order mobile, unicom, telecom, so a prefix placed in two lists
	 * would take the first match.
	 */
	private static final String[] CHINA_MOBILE = { "134", "135", "136", "137", "138", "139",
			"147", "148", "150", "151", "152", "157", "158", "159", "165", "172", "178", "182",
			"183", "184", "187", "188", "195", "197", "198" };
	private static final String[] CHINA_UNICOM = { "130", "131", "132", "145", "146", "155",
			"156", "166", "167", "171", "175", "176", "185", "186", "196" };
	private static final String[] CHINA_TELECOM = { "133", "149", "153", "162", "173", "174",
			"177", "180", "181", "189", "190", "191", "193", "199" };

	/**
	 * 按手机号的号段返回运营商名称; 号段不认识时返回""
	 */
	public static String getOperater(String phone) {
		if (phone == null) {
			return "";
		}
		String p = phone.trim();
		// For example, " +8613800000000 " trims and loses its country code to give "13800000000",
		// whose prefix "138" is in CHINA_MOBILE.
		if (p.startsWith("+86")) {
			p = p.substring(3);
		}
		// With fewer than three characters left, for example "+861", no prefix can be cut.
		if (p.length() < 3) {
			return "";
		}
		// The prefix is not checked for digits; a value such as "abc" simply finds no match.
		String prefix = p.substring(0, 3);
		if (contains(CHINA_MOBILE, prefix)) {
			return "中国移动";
		}
		if (contains(CHINA_UNICOM, prefix)) {
			return "中国联通";
		}
		if (contains(CHINA_TELECOM, prefix)) {
			return "中国电信";
		}
		return "";
	}

	private static boolean contains(String[] list, String prefix) {
		for (String s : list) {
			if (s.equals(prefix)) {
				return true;
			}
		}
		return false;
	}
}
