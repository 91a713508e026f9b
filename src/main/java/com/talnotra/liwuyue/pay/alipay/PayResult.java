/*
 * Parses Alipay's raw result string into its three fields; a field absent from the input stays
 * null and a repeated field keeps its last value.
 */
package com.talnotra.liwuyue.pay.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果，解析"resultStatus={..};memo={..};result={..}"；9000成功，8000待确认
 */
public class PayResult {
	/**
	 * A value ends only at a closing brace followed by ;key={ or the end of input, so values may
	 * hold braces: result={a}b} yields a}b.
	 */
	private static final Pattern FIELD = Pattern.compile(
			"(resultStatus|memo|result)=\\{(.*?)\\}(?=;(?:resultStatus|memo|result)=\\{|$)", Pattern.DOTALL);
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String raw) {
		Matcher m = FIELD.matcher(raw);
		while (m.find()) {
			if (m.group(1).equals("resultStatus")) {
				resultStatus = m.group(2);
			} else if (m.group(1).equals("memo")) {
				memo = m.group(2);
			} else {
				result = m.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}
}
