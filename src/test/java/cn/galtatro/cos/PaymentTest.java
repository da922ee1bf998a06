/*
 * Exercises the UC and Alipay payment paths of GameRenderer against the cn.uc.gamesdk and
 * com.alipay.android classes on the test classpath. The tests set those classes' answers before
 * each call. idle() drains the main looper after calls, so posted work has run before the checks.
 */
package cn.galtatro.cos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.PaymentInfo;

import com.alipay.android.MobileSecurePayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PaymentTest extends AppTest {
	@Before
	public void begin() {
		launch();
		// The SDK singleton and the Alipay answer are static, so each test resets them to a fresh
		// SDK answering 0 and an unpaid Alipay.
		UCGameSDK.reset();
		MobileSecurePayer.setPaidAnswer(false, false);
	}

	@Test
	public void ucLoginHandsSessionToEngineAndLeftLoginOrFailedInitClosesLoading() {
		// A successful login shows loading, then OnMotionOver, then hands over the session id the
		// SDK created.
		engine.loginForUC();
		idle();
		String sid = UCGameSDK.defaultSDK().getSid();
		assertEquals("[ShowHttpLoading, OnMotionOver, setUcSid " + sid + "]", engine.calls.toString());
		engine.calls.clear();
		// A login answer of -600, then an init answer of -2, each show and then close loading,
		// with no session handed over.
		UCGameSDK.defaultSDK().setLoginAnswer(-600);
		engine.loginForUC();
		idle();
		UCGameSDK.defaultSDK().setInitAnswer(-2);
		engine.loginForUC();
		idle();
		assertEquals("[ShowHttpLoading, CloseHttpLoading, ShowHttpLoading, CloseHttpLoading]", engine.calls.toString());
	}

	@Test
	public void ucPayOnlyAfterLoginForResult1000() {
		// A payment before any login is dropped, and so is one whose result is 2000 after login.
		// Only Result:1000 pays, with amount 10 and the OrderId 42 as custom info, and loading
		// shown and closed around it.
		engine.payForUC("Result:1000\nOrderId:42", 10);
		idle();
		engine.loginForUC();
		engine.payForUC("Result:2000\nOrderId:42", 10);
		idle();
		assertNull(UCGameSDK.defaultSDK().getLastPayment());
		engine.calls.clear();
		engine.payForUC("Result:1000\nOrderId:42", 10);
		idle();
		PaymentInfo paid = UCGameSDK.defaultSDK().getLastPayment();
		assertEquals(10f, paid.getAmount(), 0);
		assertEquals("42", paid.getCustomInfo());
		assertEquals("[ShowHttpLoading, CloseHttpLoading]", engine.calls.toString());
	}

	@Test
	public void ucUserCenterOpens() {
		engine.userForUC();
		idle();
		assertEquals(1, UCGameSDK.defaultSDK().getUserCenterOpened());
	}

	/** Pays payInfo through Alipay; answers the message of the dialog shown after the progress closed */
	private String alipay(String payInfo, boolean progress) {
		// Clears the record of shown dialogs so only this payment's dialogs are inspected.
		ShadowDialog.reset();
		engine.alipayForFeiliu(payInfo);
		idle();
		boolean progressShown = false;
		// When progress is expected, a progress dialog must have been shown. Either way, none may
		// still be showing once the looper is idle.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			progressShown |= d instanceof ProgressDialog;
			assertFalse(d instanceof ProgressDialog && d.isShowing());
		}
		assertEquals(progress, progressShown);
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(result.isShowing());
		return shadowOf(result).getMessage().toString();
	}

	@Test
	public void alipayShowsProgressThenResultDialog() {
		String failed = act.getString(R.string.check_sign_failed);
		// Unpaid and paid-with-sign both end in a result dialog with no message text. Paid without
		// a sign shows check_sign_failed. An empty order shows no progress dialog at all.
		assertEquals("", alipay("partner=1&total_fee=10", true));
		MobileSecurePayer.setPaidAnswer(true, true);
		assertEquals("", alipay("partner=1&total_fee=10", true));
		MobileSecurePayer.setPaidAnswer(true, false);
		assertEquals(failed, alipay("partner=1&total_fee=10", true));
		alipay("", false);
	}
}
