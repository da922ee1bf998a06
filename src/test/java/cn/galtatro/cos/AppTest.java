package cn.galtatro.cos;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.Permission;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.RuntimeEnvironment;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Launches GameAct as the launcher does, taps Skip>> and puts the Engine double in the native engine's place. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ActivityController<GameAct> controller;
	protected GameAct act;
	protected Engine engine = new Engine();

	/** Starts GameAct from the manifest's launcher intent: the splash shows */
	protected void start() {
		// the device grants the INTERNET permission that the manifest asks for at install
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("cn.galtatro.cos");
		controller = Robolectric.buildActivity(GameAct.class, launcher).setup();
		act = controller.get();
	}

	protected void launch() {
		start();
		act.findViewById(1).performClick();
		GameView.mInstance.mGR = engine;
		GameRenderer.instance = engine;
	}

	/** A GL10 that answers "" to glGetString and records the textures bound */
	protected final java.util.List<Integer> boundTextures = new java.util.ArrayList<Integer>();
	protected final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, new InvocationHandler() {
				public Object invoke(Object proxy, Method m, Object[] args) {
					if (m.getName().equals("glBindTexture")) boundTextures.add((Integer) args[1]);
					return m.getReturnType() == String.class ? "" : null;
				}
			});

	/** Runs r, which must end in System.exit; the exit is stopped short */
	protected static void stopsAtExit(Runnable r) {
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission p) {}
			@Override public void checkExit(int status) { throw new SecurityException("exit"); }
		});
		try {
			r.run();
			fail("no System.exit");
		} catch (SecurityException e) {
		} finally {
			System.setSecurityManager(null);
		}
	}

	/** Back, then OK in the quit dialog, stopped short of its System.exit */
	protected void quitWithOk() {
		act.onBackPressed();
		stopsAtExit(() -> {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		});
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
