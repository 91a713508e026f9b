/*
 * Computes a request signature from a URL and its parameters as an MD5 hex digest.
 */
package com.talnotra.liwuyue.network;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求参数签名
 */
public class RequestParamsUtil {

	/**
	 * 计算请求的mac：url加上按参数名排序的"key=value"（以&连接）的MD5（小写十六进制）。
	 * A "mac" already in the map is left out; a null value counts as "".
	 */
	public static String getMAC(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(url);
		// The question mark goes before the first included pair only; with no pairs the text is
		// just the url.
		char separator = '?';
		// The TreeMap sorts by key, so url u with {b=2, a=1, mac=x} signs u?a=1&b=2 whatever the
		// map's own order.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if ("mac".equals(entry.getKey())) {
				continue;
			}
			String value = entry.getValue();
			sb.append(separator).append(entry.getKey()).append('=').append(value == null ? "" : value);
			separator = '&';
		}
		return md5(sb.toString());
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking stops negative bytes being sign-extended; %02x pads each to two digits,
				// giving 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
