/*
 * Exercises the member SDK inside the running game against a member server started before each
 * test body. Login and payment are started by the engine double, while member info and member
 * centre are called directly on an SDK object. Each test reads the newest dialog, finds its
 * WebView by child position, and imitates the page by feeding redirect URLs to the dialog's
 * WebViewClient. Results are checked through preferences, notifications, alerts, started intents,
 * engine calls and the lines the listener records.
 */
package cn.galtatro.cos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorrevik.error.DorrevikError;
import com.dorrevik.net.CallbackListener;
import com.dorrevik.net.DjDialog;
import com.dorrevik.net.Dorrevik;
import com.dorrevik.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import memberserver.MemberServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class DcnTest extends AppTest {
	/**
	 * App id 335 is the app_id that the expected page URLs below carry.
	 */
	private final Dorrevik sdk = new Dorrevik("335", "");
	/**
	 * Each callback appends one short line, so a test's whole callback sequence compares as a
	 * single list string.
	 */
	private final List<String> heard = new ArrayList<String>();
	private final CallbackListener listener = new CallbackListener() {
		@Override public void onInfoSuccess(Bundle b) { heard.add("info " + b.getString("dj_nickname")); }
		@Override public void onInfoError(DorrevikError e) { heard.add("infoError " + e.getErrorCode()); }
		@Override public void onMemberCenterBack() { heard.add("center"); }
		@Override public void onMemberCenterError(DorrevikError e) { heard.add("centerError " + e.getErrorMessage()); }
	};

	@Before
	public void serve() throws Exception {
		launch();
		// Runs after launch, so the engine double is already in place before any SDK call.
		MemberServer.startOnce();
	}

	private DjDialog dialog() {
		// Idling first lets dialogs posted to the main looper show before the latest one is read.
		idle();
		return (DjDialog) ShadowDialog.getLatestDialog();
	}

	private WebView web() {
		// Depends on the dialog's layout: the content frame's first child holds the title bar at
		// index 0 and the WebView at index 1.
		ViewGroup page = (ViewGroup) ((ViewGroup) dialog().findViewById(android.R.id.content)).getChildAt(0);
		return (WebView) page.getChildAt(1);
	}

	/** Plays the page's redirect to a callback url */
	private void callback(String url) {
		WebView view = web();
		// true means the client took the callback URL itself instead of leaving the load to the
		// WebView.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
		idle();
	}

	private String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Checks that the dialog's page is base with the query's parameters, in any order */
	private void assertPage(String base, String query) {
		// Comparing the pairs as sets ignores the order in which the parameters were encoded.
		String[] url = shadowOf(web()).getLastLoadedUrl().split("\\?");
		assertEquals(base, url[0]);
		assertEquals(new TreeSet<String>(Arrays.asList(query.split("&"))), new TreeSet<String>(Arrays.asList(url[1].split("&"))));
	}

	private void login(String mid) {
		engine.LoginDcn();
		assertPage(Dorrevik.MEMBER_LOGIN_URL, "app_id=335&redirect_uri=djconnect%3A%2F%2Flogin&state=&server_id=0&platform=android");
		// The successful redirect carries the token and member id that the SDK then stores and
		// hands on.
		callback("djconnect://login?token=t1&mid=" + mid + "&nickname=Red&username=player");
	}

	@Test
	public void loginSavesMemberNotifiesAndHandsItToEngine() {
		login("1001");
		assertFalse(dialog().isShowing());
		assertEquals("1001", Util.getValueFromSharedPreferencesSave("dj_mid", act));
		NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Red，欢迎您！", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.title"));
		// The engine receives the member id as its channel user name, then OnMotionOver, then the
		// token, in this order.
		assertEquals("[setChannelUserName 1001, OnMotionOver, setDlToken t1]", engine.calls.toString());
		engine.LoginDcn();
		// An error redirect leads to an alert ending in code|message, with '+' decoded to a space.
		callback("djconnect://login?error_code=5&error_msg=no+such+user");
		assertTrue(alert().endsWith(":5|no such user"));
		shadowOf(act.getApplication()).denyPermissions(Manifest.permission.INTERNET);
		// Reset, so any DjDialog found afterwards would have to be new; with INTERNET denied,
		// login must alert and open none.
		ShadowDialog.reset();
		engine.LoginDcn();
		idle();
		assertEquals("Application requires permission to access the Internet", alert());
		assertFalse(ShadowDialog.getLatestDialog() instanceof DjDialog);
	}

	@Test
	public void paymentOpensSignedPaymentPageAndCallbackReachesGame() {
		login("1001");
		// With Result 2000 the newest dialog is not showing; only the 1000 call below loads a
		// payment page.
		engine.payForDCN("Result:2000\nOrderId:77");
		assertFalse(dialog().isShowing());
		engine.payForDCN("Result:1000\nOrderId:77");
		// The expected URL is rebuilt here: the params with '://' percent-encoded, then verstring,
		// the MD5 of the raw params followed by &merchantkey=. So the signature covers the
		// unescaped text.
		String params = "mid=349111001077&bakurl=djconnect://payment&timestamp=";
		assertEquals(Dorrevik.PAYMENT_URL + "?" + params.replace("://", "%3A%2F%2F") + "&verstring="
				+ Util.md5(params + "&merchantkey="), shadowOf(web()).getLastLoadedUrl());
		DjDialog payment = dialog();
		// error_code 0 closes the payment dialog and leaves an alert showing.
		callback("djconnect://payment?error_code=0");
		assertFalse(payment.isShowing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void quitAfterLoginLogsOutAndClearsMember() {
		// The server knows 1001 but not 9999, and quitting clears dj_mid in both rounds.
		for (String mid : new String[] { "1001", "9999" }) {
			login(mid);
			quitWithOk();
			assertEquals("", Util.getValueFromSharedPreferencesSave("dj_mid", act));
		}
		// The last alert is the server's logout error for 9999; it is also passed as the assert
		// message so a failure shows it.
		assertTrue(alert(), alert().endsWith(":2|unknown member 9999"));
	}

	@Test
	public void memberInfoAndMemberCentre() {
		// Stores a member and token as a login would, so the SDK can be called without the login
		// page.
		Bundle saved = new Bundle();
		saved.putString("dj_mid", "1002");
		saved.putString("dj_token", "t2");
		Util.sharedPreferencesSave(saved, act);
		sdk.getInfo(act, listener);
		// getInfo copies the creation date from the server's answer into preferences.
		assertEquals("2012-06-15", Util.getValueFromSharedPreferencesSave("dj_createdDate", act));
		sdk.openMemberCenterDialog(act, listener);
		// The member-centre page is signed with the MD5 of the token followed by '|'.
		assertPage(Dorrevik.MEMBER_CENTER_URL, "app_id=335&mid=1002&redirect_uri=djconnect%3A%2F%2Fmember_center&token=t2&sig="
				+ Util.md5("t2|") + "&platform=android");
		// A redirect without error_code is the normal return, heard as center.
		callback("djconnect://member_center");
		sdk.openMemberCenterDialog(act, listener);
		callback("djconnect://member_center?error_code=4&error_msg=expired");
		// An empty token makes the next getInfo report error code 1.
		saved.putString("dj_token", "");
		Util.sharedPreferencesSave(saved, act);
		sdk.getInfo(act, listener);
		assertEquals("[info Blue, center, centerError expired, infoError 1]", heard.toString());
	}

	/** Calls the bridge as a page does, from a thread that is not the UI thread */
	private static void onPageThread(Object bridge, String method, ClassParameter<?>... args) throws InterruptedException {
		// Reflection reaches the bridge's methods by name; joining before the idle lets work
		// posted to the UI thread run.
		Thread page = new Thread(() -> ReflectionHelpers.callInstanceMethod(bridge, method, args));
		page.start();
		page.join();
		idle();
	}

	@Test
	public void dialogTitleCloseBackAndPageBridge() throws InterruptedException {
		sdk.openPaymentDialog(act, "a=1", listener);
		DjDialog d = dialog();
		WebView view = web();
		// Delivers a page title as the chrome client would; the dialog copies it into the title
		// bar's first child.
		shadowOf(view).getWebChromeClient().onReceivedTitle(view, "Pay");
		ViewGroup title = (ViewGroup) ((ViewGroup) view.getParent()).getChildAt(0);
		assertEquals("Pay", ((TextView) title.getChildAt(0)).getText().toString());
		assertFalse(view.getSettings().getSavePassword());
		Object bridge = shadowOf(view).getJavascriptInterface("android");
		// showTip with id 1 opens a progress dialog, and hideTip with the same id closes it.
		onPageThread(bridge, "showTip", ClassParameter.from(String.class, "wait"), ClassParameter.from(int.class, 1));
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip instanceof ProgressDialog && tip.isShowing());
		onPageThread(bridge, "hideTip", ClassParameter.from(int.class, 1));
		assertFalse(tip.isShowing());
		// With history available, the bridge's goBack and the Back key each step back once, which
		// is why two invocations are expected while the dialog stays open.
		shadowOf(view).setCanGoBack(true);
		onPageThread(bridge, "goBack");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(d.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(2, shadowOf(view).getGoBackInvocations());
		assertTrue(d.isShowing());
		// Without history, Back closes the dialog instead.
		shadowOf(view).setCanGoBack(false);
		d.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(d.isShowing());
		sdk.openPaymentDialog(act, "a=1", listener);
		title = (ViewGroup) ((ViewGroup) web().getParent()).getChildAt(0);
		// The title bar's second child is its close button.
		title.getChildAt(1).performClick();
		assertFalse(dialog().isShowing());
		sdk.openPaymentDialog(act, "a=1", listener);
		// Unlike the bridge calls above, this one runs on the test thread.
		ReflectionHelpers.callInstanceMethod(shadowOf(web()).getJavascriptInterface("android"), "closeDialog");
		assertFalse(dialog().isShowing());
	}

	@Test
	public void smsRequestOpensComposerOrAlerts() {
		sdk.openPaymentDialog(act, "a=1", listener);
		// An sms redirect opens the composer with the number as an smsto: URI and the body
		// decoded.
		callback("djconnect://sms?num=10086&body=pay+10");
		Intent sms = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10086", sms.getDataString());
		assertEquals("pay 10", sms.getStringExtra("sms_body"));
		// With phone type NONE, the same redirect leads to an alert instead of a started activity.
		shadowOf((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		callback("djconnect://sms?num=10086&body=pay+10");
		assertEquals("抱歉，无法打开短信界面", alert());
	}
}
