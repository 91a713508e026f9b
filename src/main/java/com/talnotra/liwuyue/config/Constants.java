package com.talnotra.liwuyue.config;

/**
 * 常量
 */
public class Constants {

	/**
	 * 筛选年龄范围。FilterActivity sends a range as is ("18-23") and turns "40岁以上" into "40-".
	 */
	public static final String[] AGE_ARRAY = { "18-23", "24-29", "30-34", "35-39", "40岁以上" };

	/**
	 * 筛选身高范围（cm）。Only the last label carries the unit: FilterActivity turns "180cm以上" into
	 * "180-" and sends any other text containing "cm" unchanged.
	 */
	public static final String[] HEIGHT_ARRAY = { "140-149", "150-159", "160-169", "170-179", "180cm以上" };

	/**
	 * 筛选体重范围（kg），同身高："75kg以上" becomes "75-".
	 */
	public static final String[] WEIGHT_ARRAY = { "35-44", "45-54", "55-64", "65-74", "75kg以上" };
}
