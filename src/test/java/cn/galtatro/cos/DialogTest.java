/*
 * Checks the game's own UI over the GL view after launch. This covers the quit dialog on Back, the
 * CDialog opened by gameExit, the text-input and chat overlays, the web dialog, the
 * location-settings and update intents, and location reporting. Overlays are found as the content
 * view's last child and their buttons by child index, so the tests follow the overlay layouts'
 * order. Effects of engine calls are awaited by idling the main looper or, for CDialog, by
 * polling.
 */
package cn.galtatro.cos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorrevik.net.DjDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class DialogTest extends AppTest {
	@Before
	public void begin() {
		launch();
	}

	/** The overlay that GameAct added last over the game view */
	private ViewGroup overlay() {
		idle();
		ViewGroup content = (ViewGroup) act.findViewById(android.R.id.content);
		// The newest overlay is the content view's last child, which holds only while each overlay
		// is added after the game view.
		return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
	}

	private static View child(ViewGroup group, int... path) {
		View v = group;
		// Each index descends one level; for example, child(input, 2, 0) is the first child of the
		// overlay's third child.
		for (int i : path) v = ((ViewGroup) v).getChildAt(i);
		return v;
	}

	private static Dialog waitForDialog(boolean showing) throws InterruptedException {
		Dialog d = null;
		// Polls up to 100 times, 20 ms apart (about two seconds), because the CDialog may open or
		// close after the call returns. The sleep is the loop's update step, so it falls between
		// checks.
		for (int i = 0; i < 100; i++, Thread.sleep(20)) {
			d = ShadowDialog.getLatestDialog();
			// Both the type and the showing state must match, so a leftover dialog in the other
			// state keeps the loop waiting.
			if (d instanceof CDialog && d.isShowing() == showing) return d;
		}
		fail("CDialog showing " + showing);
		return d;
	}

	@Test
	public void backShowsQuitDialogWhoseCancelKeepsTheGameAndOkFinishes() {
		act.onBackPressed();
		final AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Cos", shadowOf(quit).getTitle().toString());
		assertEquals("Quit the game?", shadowOf(quit).getMessage().toString());
		// Cancel keeps the activity running; only OK, through quitWithOk, finishes it.
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(act.isFinishing());
		quitWithOk();
		assertTrue(act.isFinishing());
	}

	@Test
	public void gameExitShowsCDialogClosedByCloseAndCancel() throws Exception {
		engine.gameExit();
		CDialog d = (CDialog) waitForDialog(true);
		assertEquals("Quit the game?", d.text_content.getText().toString());
		assertEquals("OK", d.btn_ok.getText().toString());
		d.btn_close.performClick();
		waitForDialog(false);
		engine.gameExit();
		// The second round finds the cancel button by id rather than through the public field.
		waitForDialog(true).findViewById(R.id.cancel).performClick();
		waitForDialog(false);
	}

	@Test
	public void inputOverlayHandsTextToEngineOnNextFrame() {
		engine.addTextField("", 0, 0, 0, 10, 0);
		ViewGroup input = overlay();
		assertEquals(View.VISIBLE, input.getVisibility());
		EditText edit = (EditText) input.getChildAt(1);
		edit.setText("abc");
		// The first button hides the overlay, clears the text and leaves input mode, and the
		// engine gets no text from it.
		child(input, 2, 0).performClick();
		assertEquals(View.GONE, input.getVisibility());
		assertEquals("", edit.getText().toString());
		assertFalse(GameRenderer.isInputText);
		// The same overlay view is shown again, so the earlier edit reference still points at its
		// field.
		engine.addTextField("", 0, 0, 0, 10, 0);
		assertEquals(View.VISIBLE, overlay().getVisibility());
		edit.setText("hero");
		child(input, 2, 1).performClick();
		assertEquals(View.GONE, input.getVisibility());
		// The confirmed text reaches the engine only on the next frame, after renderFrame.
		engine.onDrawFrame(gl);
		assertEquals("[renderFrame, setEditResult hero]", engine.calls.toString());
	}

	@Test
	public void chatOverlayShowsTitleAndTextAddsEmoticonsAndSends() {
		engine.openChatUI("World", "hi ");
		ViewGroup chat = overlay();
		assertEquals("World", ((TextView) chat.getChildAt(0)).getText().toString());
		EditText edit = (EditText) chat.getChildAt(1);
		assertEquals("hi ", edit.getText().toString());
		TableLayout emoticons = (TableLayout) child(chat, 3, 0, 0);
		StringBuilder expected = new StringBuilder("hi ");
		// The 14 emoticons sit in rows of 7, so icon i is at row i/7 and column i%7. For example,
		// i=9 is row 1, column 2, and appends [GIF10].
		for (int i = 0; i < 14; i++) {
			((TableRow) emoticons.getChildAt(i / 7)).getChildAt(i % 7).performClick();
			expected.append("[GIF").append(i + 1).append("]");
		}
		assertEquals(expected.toString(), edit.getText().toString());
		// The second button clears the text, the third sends and hides the chat, and the first
		// cancels.
		child(chat, 2, 1).performClick();
		assertEquals("", edit.getText().toString());
		edit.setText("gg");
		child(chat, 2, 2).performClick();
		assertEquals(View.GONE, chat.getVisibility());
		engine.openChatUI("World", "");
		child(chat, 2, 0).performClick();
		assertEquals(View.GONE, chat.getVisibility());
		// Send hands the text to the engine, while cancel only reports the cancel.
		assertEquals("[sendChatMsg gg, setChatCancel]", engine.calls.toString());
	}

	@Test
	public void leaveMessageIsHandedBackAsEditResult() {
		// With leaveMessage as the initial text, the send button returns the typed text as an edit
		// result instead of a chat message.
		engine.openChatUI("Message", "leaveMessage");
		ViewGroup chat = overlay();
		((EditText) chat.getChildAt(1)).setText("see you");
		child(chat, 2, 2).performClick();
		assertEquals("[setEditResult see you]", engine.calls.toString());
	}

	@Test
	public void webDialogUpdateAndLocationSettings() {
		engine.openWebView("http://localhost/news");
		idle();
		DjDialog web = (DjDialog) ShadowDialog.getLatestDialog();
		WebView view = (WebView) child((ViewGroup) child((ViewGroup) web.findViewById(android.R.id.content), 0), 1);
		assertEquals("http://localhost/news", shadowOf(view).getLastLoadedUrl());
		// This web view has no JavaScript bridge named android, unlike the SDK's dialogs.
		assertNull(shadowOf(view).getJavascriptInterface("android"));
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://localhost/more"));
		assertEquals("http://localhost/more", shadowOf(view).getLastLoadedUrl());
		// A load error closes the dialog.
		shadowOf(view).getWebViewClient().onReceivedError(view, -2, "down", "http://localhost/more");
		assertFalse(web.isShowing());

		engine.openLocationSetting();
		idle();
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(act).getNextStartedActivity().getAction());
		engine.updateClient("http://localhost/cos.apk");
		idle();
		Intent browser = shadowOf(act).getNextStartedActivity();
		assertEquals("http://localhost/cos.apk", browser.getDataString());
		// Opening the update URL in a browser also finishes the game.
		assertTrue(act.isFinishing());
	}

	@Test
	public void locationIsReportedOnceKnown() {
		// Before any fix the answer is false, with zero coordinates at two decimals.
		assertEquals("false,0.00,0.00", engine.getLocation());
		LocationManager lm = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.PASSIVE_PROVIDER);
		fix.setLatitude(31.2);
		fix.setLongitude(121.5);
		// A passive-provider fix is enough; only the leading true is checked, not the coordinates.
		shadowOf(lm).simulateLocation(fix);
		idle();
		assertTrue(engine.getLocation().startsWith("true,"));
	}
}
