package cn.uc.gamesdk;

import android.content.Context;
import android.util.Log;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import java.util.UUID;

/**
 * Stand-in for the UC game SDK (a sign-in and billing service that no registry
 * serves). It answers at once: init 0, or the answer a test set; login 0 with a new session id, or the
 * answer a test set (-600: the user left the login); pay -500 (left unpaid)
 * unless a test set it paid; the user centre 0.
 */
public final class UCGameSDK {
	private static final String TAG = "UCGameSDK";
	private static UCGameSDK sdk = new UCGameSDK();

	private String sid;
	private int initAnswer = 0;
	private int loginAnswer = 0;
	private boolean paid = false;
	private PaymentInfo lastPayment;
	private int userCenterOpened;

	public static UCGameSDK defaultSDK() {
		return sdk;
	}

	/** For tests: a fresh SDK with the default answers. */
	public static void reset() {
		sdk = new UCGameSDK();
	}

	/** For tests: the code the next inits answer. */
	public void setInitAnswer(int code) {
		initAnswer = code;
	}

	/** For tests: the code the next logins answer. */
	public void setLoginAnswer(int code) {
		loginAnswer = code;
	}

	/** For tests: whether the next payments are paid. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public PaymentInfo getLastPayment() {
		return lastPayment;
	}

	public int getUserCenterOpened() {
		return userCenterOpened;
	}

	private static void check(Object listener) throws UCCallbackListenerNullException {
		if (listener == null) {
			throw new UCCallbackListenerNullException();
		}
	}

	public void initSDK(Context context, UCLogLevel level, boolean debug,
			GameParamInfo info, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		check(listener);
		Log.i(TAG, "initSDK " + info);
		listener.callback(initAnswer, initAnswer == 0 ? "init ok" : "init failed");
	}

	public void login(Context context, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		check(listener);
		if (loginAnswer == 0) {
			sid = UUID.randomUUID().toString();
			listener.callback(0, "login ok");
		} else {
			listener.callback(loginAnswer, "login left");
		}
	}

	public String getSid() {
		return sid;
	}

	public void pay(Context context, PaymentInfo info,
			UCCallbackListener<OrderInfo> listener) throws UCCallbackListenerNullException {
		check(listener);
		lastPayment = info;
		Log.i(TAG, "pay " + info.getAmount() + " for " + info.getCustomInfo());
		if (paid) {
			listener.callback(0, new OrderInfo(UUID.randomUUID().toString(),
					info.getAmount(), 0, "stand-in"));
		} else {
			listener.callback(-500, null);
		}
	}

	public void enterUserCenter(Context context, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		check(listener);
		userCenterOpened++;
		listener.callback(0, "user center");
	}
}
