package com.alipay.android;

import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in for Alipay's secure payment service (a billing service that no
 * registry serves). It posts its result to the caller's handler as
 * resultStatus={..};memo={..};result={..}: 6001 (left unpaid) unless a test
 * set a paid answer, 9000 with the order, signed or not.
 */
public class MobileSecurePayer {
	private static boolean paid = false;
	private static boolean signed = false;

	/** For tests: the answer of the next payments; paid false is the unpaid answer. */
	public static void setPaidAnswer(boolean isPaid, boolean isSigned) {
		paid = isPaid;
		signed = isSigned;
	}

	public boolean pay(String orderInfo, Handler callback, int what, Activity context) {
		String result = paid
				? "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\""
						+ (signed ? "&sign_type=\"RSA\"&sign=\"" + Integer.toHexString(orderInfo.hashCode()) + "\"" : "") + "}"
				: "resultStatus={6001};memo={the payment was left};result={}";
		callback.sendMessage(callback.obtainMessage(what, result));
		return true;
	}
}
