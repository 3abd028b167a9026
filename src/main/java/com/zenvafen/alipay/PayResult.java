/*
 * Pulls resultStatus and result out of an Alipay result string of the form
 * key={value};key={value}.
 */
package com.zenvafen.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝返回的结果：resultStatus={..};memo={..};result={..}
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		resultStatus = field(rawResult, "resultStatus");
		result = field(rawResult, "result");
	}

	static String field(String rawResult, String key) {
		// Non-greedy match that stops at the first '}' followed by ';' or the end. For example,
		// "resultStatus={42};memo={}" gives "42". A null input or a missing key gives "".
		Matcher matcher = Pattern.compile(key + "=\\{(.*?)\\}(;|$)").matcher(rawResult == null ? "" : rawResult);
		return matcher.find() ? matcher.group(1) : "";
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
