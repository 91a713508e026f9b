package com.talnotra.appbase.utils;

import java.util.List;
import java.util.Locale;

/**
 * 字符串工具：所有方法对 null 安全
 */
public class StringUtils {

	/** 两个字符串是否相同，两者都为 null 时也相同 */
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** null 或长度为 0 */
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/** 取整数部分："12.50" -> "12"，空值 -> "0" */
	public static String subDecimalPoint(String str) {
		if (isEmpty(str)) {
			return "0";
		}
		String s = str.trim();
		int index = s.indexOf('.');
		if (index < 0) {
			return s;
		}
		return index == 0 ? "0" : s.substring(0, index);
	}

	/** 去掉小数末尾多余的 0 和小数点："12.50" -> "12.5"，"12.00" -> "12"，空值 -> "0" */
	public static String removeDecimalPoint(String str) {
		if (isEmpty(str)) {
			return "0";
		}
		String s = str.trim();
		if (s.indexOf('.') < 0) {
			return s;
		}
		s = s.replaceAll("0+$", "");
		if (s.endsWith(".")) {
			s = s.substring(0, s.length() - 1);
		}
		return s.length() == 0 ? "0" : s;
	}

	/** 按正则拆分，空值返回空数组 */
	public static String[] split(String str, String regex) {
		if (isEmpty(str)) {
			return new String[0];
		}
		return str.split(regex);
	}

	/** 截取子串，下标越界时收到字符串范围内 */
	public static String substring(String str, int start, int end) {
		if (str == null) {
			return "";
		}
		int len = str.length();
		start = Math.max(0, Math.min(start, len));
		end = Math.max(0, Math.min(end, len));
		return start >= end ? "" : str.substring(start, end);
	}

	/** null 返回 "" */
	public static String toString(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/** 用逗号连接列表 */
	public static String listToString(List<String> list) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (String s : list) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(s);
			}
		}
		return sb.toString();
	}

	/** 距离（公里）：不足 1 公里显示米，否则保留一位小数的公里 */
	public static String formatDistance(double km) {
		if (km < 1) {
			return Math.round(km * 1000) + "m";
		}
		return String.format(Locale.CHINA, "%.1fkm", km);
	}

	public static int length(String str) {
		return str == null ? 0 : str.length();
	}

	/** 是否为 11 位手机号 */
	public static boolean isMobileNo(String str) {
		return str != null && str.matches("^1[3-9]\\d{9}$");
	}

	/** 隐藏后面的字符（手机号、QQ、微信）："13812345678" -> "138********" */
	public static String hideEndStrings(String str) {
		if (isEmpty(str)) {
			return "";
		}
		int keep = str.length() > 3 ? 3 : 1;
		StringBuilder sb = new StringBuilder(str.substring(0, Math.min(keep, str.length())));
		for (int i = keep; i < str.length(); i++) {
			sb.append('*');
		}
		return sb.toString();
	}
}
