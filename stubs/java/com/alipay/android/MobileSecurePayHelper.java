package com.alipay.android;

import android.app.Activity;

/** Stand-in for Alipay's check for its payment service: the stand-in service is always there. */
public class MobileSecurePayHelper {
	public MobileSecurePayHelper(Activity context) {
	}

	public boolean detectMobile_sp() {
		return true;
	}
}
