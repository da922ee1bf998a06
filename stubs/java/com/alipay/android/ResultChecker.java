package com.alipay.android;

/**
 * Stand-in for Alipay's check of a payment result's sign: it has no key to
 * verify with, so it only checks that a result claiming success carries a sign.
 */
public class ResultChecker {
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;
	private final String content;

	public ResultChecker(String content) {
		this.content = content;
	}

	public int checkSign() {
		int start = content.indexOf("result={");
		String result = start < 0 ? "" : content.substring(start);
		if (result.contains("success=\"true\"") && !result.contains("&sign=\"")) {
			return RESULT_CHECK_SIGN_FAILED;
		}
		return RESULT_CHECK_SIGN_SUCCEED;
	}
}
