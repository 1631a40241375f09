/*
 * Splits the raw result into name={value} items with one regex and keeps the resultStatus, result
 * and memo values. Other names are ignored, and a null or unmatched string leaves all three null.
 */
package com.LansaLix.plugins.MLPay.Ali;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付结果: 解析 resultStatus={...};memo={...};result={...}
 */
public class PayResult {
	// 一项的值到 "};下一项={" 或串尾为止, 值里可以有 } 和 ;
	private static final Pattern ITEM = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		Matcher m = ITEM.matcher(rawResult);
		// For example, resultStatus={1};memo={};result={a;b} yields "1", "" and "a;b".
		while (m.find()) {
			if ("resultStatus".equals(m.group(1))) {
				resultStatus = m.group(2);
			} else if ("result".equals(m.group(1))) {
				result = m.group(2);
			} else if ("memo".equals(m.group(1))) {
				memo = m.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}
}
