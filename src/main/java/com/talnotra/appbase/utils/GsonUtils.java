package com.talnotra.appbase.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON 与对象互转
 */
public class GsonUtils {
	private static final Gson GSON = new Gson();

	/** 按给定类型解析，json 为 null 或空时返回 null */
	public static <T> T jsonToObject(String json, Type type) {
		return GSON.fromJson(json, type);
	}

	public static String objectToJson(Object obj) {
		return GSON.toJson(obj);
	}
}
