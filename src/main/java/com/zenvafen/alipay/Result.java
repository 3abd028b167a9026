/*
 * Reads only the memo value, through PayResult.field, so a missing memo gives "".
 */
package com.zenvafen.alipay;

/**
 * 支付宝返回结果中的提示信息（memo）
 */
public class Result {
	private String result;

	public Result(String rawResult) {
		result = PayResult.field(rawResult, "memo");
	}

	public String getResult() {
		return result;
	}
}
