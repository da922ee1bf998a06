/*
 * Drives the launched game through its Android entry points and checks what reaches the engine.
 * The checks use the Engine log, Robolectric shadows and lines logged under the FlurryAgent tag.
 * They cover lifecycle and wake lock, touches and keys, surface callbacks and per-frame pending
 * changes, text textures, image and asset loading, vibration and icon events. Every test begins
 * with launch(), so Skip>> has been tapped and the Engine is in place before any call.
 */
package cn.galtatro.cos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

public class GameTest extends AppTest {
	/**
	 * Scans the lines logged under tag for an exact message. Analytics calls can be checked this
	 * way because FlurryAgent logs each session and event under its own tag.
	 */
	private static boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(msg)) return true;
		}
		return false;
	}

	/**
	 * Polls up to 100 times at 20 ms, about two seconds, for a call made on another thread. It
	 * then fails with the whole log in the message.
	 */
	private void waitFor(String call) throws InterruptedException {
		for (int i = 0; i < 100 && !engine.called(call); i++) Thread.sleep(20);
		assertTrue(call + " in " + engine.calls, engine.called(call));
	}

	@Test
	public void lifecycleReachesEngineWakeLockAndAnalytics() {
		launch();
		// The lock taken during launch. The test checks that it follows pause and resume.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// The expected line names the activity class, so the session is started with GameAct as
		// its context.
		assertTrue(logged("FlurryAgent", "onStartSession " + GameAct.class.getName() + " key="));
		controller.pause();
		assertFalse(lock.isHeld());
		controller.resume();
		assertTrue(lock.isHeld());
		// The Engine was installed after the first resume, so its log starts at the pause above:
		// pause, resume, pause, stop.
		controller.pause().stop();
		assertEquals("[onPause, onResume, onPause, onStop]", engine.calls.toString());
		assertTrue(logged("FlurryAgent", "onEndSession " + GameAct.class.getName()));
		// Destroying the activity ends in System.exit, which stopsAtExit turns into a caught
		// exception. The released engine and the released lock are checked after that.
		stopsAtExit(new Runnable() {
			public void run() {
				controller.destroy();
			}
		});
		assertTrue(engine.called("releaseGame"));
		assertFalse(lock.isHeld());
	}

	@Test
	public void touchesAndKeysReachEngineOnGlThread() throws Exception {
		launch();
		GameView view = GameView.mInstance;
		long t = SystemClock.uptimeMillis();
		// A single-pointer down at (10,20) must reach onTouchDown with pointer id 0.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
		waitFor("onTouchDown 0 10.0,20.0");
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[0].id = 0;
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = 11; coords[0].y = 21; coords[1].x = 50; coords[1].y = 60;
		// A two-pointer move goes to onTouchMove in one call, with ids and coordinates in index
		// order.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		waitFor("onTouchMove 2 0:11.0,21.0 1:50.0,60.0");
		// Pointer-up for index 1, shifted into the action bits. It must reach onTouchUp with that
		// pointer's id 1 and its position (50,60), not pointer 0's.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		waitFor("onTouchUp 1 50.0,60.0");
		// Menu, key code 82, is taken by the view and passed on to the engine.
		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		waitFor("onKeyDown 82");
		// Back is not taken by the view and must never reach the engine. The fixed sleep gives a
		// late call time to show up.
		assertFalse(view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Thread.sleep(100);
		assertFalse(engine.called("onKeyDown 4"));
	}

	@Test
	public void renderLoopInitialisesOnceAndHandsPendingChangesOnce() {
		launch();
		// Called twice on purpose. The expected list holds one initGame, so a second surface
		// creation must not start the game again. The expected order is releaseGame, then the
		// paths and language, then initGame.
		engine.onSurfaceCreated(gl, null);
		engine.onSurfaceCreated(gl, null);
		Context c = act.getApplicationContext();
		assertEquals("[releaseGame, setApkFile " + c.getApplicationInfo().sourceDir
				+ ", setFilesDir " + c.getFilesDir().getPath() + ", setCacheDir " + c.getCacheDir().getPath()
				+ ", setSDCardDir " + android.os.Environment.getExternalStorageDirectory().getPath()
				+ ", setLanguage 0, initGame]", engine.calls.toString());
		engine.calls.clear();
		engine.onSurfaceChanged(gl, 800, 480);
		// Pending changes are set as static fields. The first frame after the resize hands the
		// head change and the text "hi" to the engine after renderFrame. The second frame only
		// renders, so each pending change is handed over once.
		GameRenderer.changeUserHead = true;
		GameRenderer.inputText = "hi";
		GameRenderer.isInputText = true;
		engine.onDrawFrame(gl);
		engine.onDrawFrame(gl);
		assertEquals("[resizeWindow 800x480, renderFrame, setUserHead, setEditResult hi, renderFrame]",
				engine.calls.toString());
	}

	@Test
	public void textQuadImagesAndAssets() throws Exception {
		launch();
		engine.onSurfaceCreated(gl, null);
		// Text with a line break. The texture must be bound to the given id 7, and the uploaded
		// bitmap's sides must both be powers of two. The test x & (x-1) == 0 checks this, e.g. 64
		// & 63 = 0.
		assertTrue(engine.genTextQuad(7, "a\nlonger line", 20));
		assertEquals(Integer.valueOf(7), boundTextures.get(0));
		assertTrue(ShadowGLUtils.width > 0 && ShadowGLUtils.height > 0);
		assertEquals(0, ShadowGLUtils.width & (ShadowGLUtils.width - 1));
		assertEquals(0, ShadowGLUtils.height & (ShadowGLUtils.height - 1));
		// Empty text must still succeed.
		assertTrue(engine.genTextQuad(8, "", 20));

		// A 3x2 PNG filled with 0xff112233 must reach onNativeImageLoaded as 3x2 with first pixel
		// ff112233.
		File png = new File(act.getCacheDir(), "img.png");
		Bitmap bmp = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xff112233);
		FileOutputStream out = new FileOutputStream(png);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertTrue(engine.nativeLoadImage(png.getPath()));
		assertTrue(engine.calls.toString(), engine.called("onNativeImageLoaded 3x2 ff112233"));
		File text = new File(act.getCacheDir(), "img.txt");
		new FileOutputStream(text).close();
		// With invalid image data no longer allowed, the empty file cannot be decoded, so
		// nativeLoadImage must answer false.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		assertFalse(engine.nativeLoadImage(text.getPath()));

		// beep.wav is a packaged asset, so its offset is positive. A missing asset answers -1.
		assertTrue(engine.getAssetFileOffset("beep.wav") > 0);
		assertEquals(-1, engine.getAssetFileOffset("missing.wav"));
	}

	@Test
	public void vibratorAndIconEvents() {
		launch();
		Vibrator vibrator = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
		// Without a vibrator checkVibrator is false. With one, vibrate(150) asks for 150 ms.
		shadowOf(vibrator).setHasVibrator(false);
		assertFalse(engine.checkVibrator());
		shadowOf(vibrator).setHasVibrator(true);
		assertTrue(engine.checkVibrator());
		engine.vibrate(150);
		assertEquals(150, shadowOf(vibrator).getMilliseconds());
		// Icon count 16 logs the event named in the assertion, while 17 logs nothing. The log is
		// cleared in between so the second check sees only what 17 did.
		engine.OFIconClickCount(16);
		assertTrue(logged("FlurryAgent", "logEvent 充值"));
		ShadowLog.clear();
		engine.OFIconClickCount(17);
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").isEmpty());
	}
}
