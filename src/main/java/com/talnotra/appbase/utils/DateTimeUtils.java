package com.talnotra.appbase.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具
 */
public class DateTimeUtils {
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
	private static final String[] WEEKS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/**
	 * 相对时间描述：刚刚 / N分钟前 / N小时前 / N天前，30 天以上显示日期
	 * 
	 * @param time 毫秒时间戳
	 */
	public static String formatDateStrDesc(long time) {
		long diff = System.currentTimeMillis() - time;
		long minute = 60 * 1000L, hour = 60 * minute, day = 24 * hour;
		if (diff < minute) {
			return "刚刚";
		} else if (diff < hour) {
			return diff / minute + "分钟前";
		} else if (diff < day) {
			return diff / hour + "小时前";
		} else if (diff < 30 * day) {
			return diff / day + "天前";
		}
		return getStringByFormat(time, "yyyy-MM-dd");
	}

	/** 同上，参数为 "yyyy-MM-dd HH:mm:ss" 形式的时间；无法解析时原样返回 */
	public static String formatDateStrDesc(String time) {
		Date date = parse(time);
		return date == null ? StringUtils.toString(time) : formatDateStrDesc(date.getTime());
	}

	/** 毫秒时间戳（如登录时间）的相对时间描述 */
	public static String formatDateStrDescMill(long time) {
		return formatDateStrDesc(time);
	}

	/** 毫秒时间戳按格式输出 */
	public static String getStringByFormat(long time, String format) {
		return getStringByFormat(new Date(time), format);
	}

	public static String getStringByFormat(Date date, String format) {
		return new SimpleDateFormat(format, Locale.CHINA).format(date);
	}

	/** 时间字符串（日期格式或毫秒数）按格式输出；无法解析时原样返回 */
	public static String getStringByFormat(String time, String format) {
		Date date = parse(time);
		return date == null ? StringUtils.toString(time) : getStringByFormat(date, format);
	}

	/**
	 * 在 date 上按 Calendar 字段偏移后按格式输出
	 * 
	 * @param calendarField 如 Calendar.DATE (5)
	 */
	public static String getStringByOffset(Date date, String format, int calendarField, int offset) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(calendarField, offset);
		return getStringByFormat(c.getTime(), format);
	}

	/** 日期对应的星期："星期一".."星期日"，无法解析时返回 "" */
	public static String getWeekNumber(String time, String format) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat(format, Locale.CHINA).parse(time));
			return WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
		} catch (Exception e) {
			return "";
		}
	}

	private static Date parse(String time) {
		if (StringUtils.isEmpty(time)) {
			return null;
		}
		String s = time.trim();
		if (s.matches("\\d+")) {
			return new Date(Long.parseLong(s));
		}
		for (String p : PATTERNS) {
			try {
				return new SimpleDateFormat(p, Locale.CHINA).parse(s);
			} catch (ParseException e) {
				// 尝试下一种格式
			}
		}
		return null;
	}
}
