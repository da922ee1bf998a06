package com.alipay.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

/** Stand-in for Alipay's helper: logging, a message dialog and a progress dialog. */
public class BaseHelper {
	public static void log(String tag, String info) {
		Log.i(tag, info);
	}

	public static void showDialog(Activity context, String title, String message, int iconRes) {
		new AlertDialog.Builder(context).setIcon(iconRes).setTitle(title)
				.setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	public static ProgressDialog showProgress(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}
}
