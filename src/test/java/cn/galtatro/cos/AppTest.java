package cn.galtatro.cos;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Launches GameAct as the launcher does, taps Skip>> and puts the Engine double in the native engine's place. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ActivityController<GameAct> controller;
	protected GameAct act;
	protected Engine engine = new Engine();

	protected void launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("cn.galtatro.cos");
		controller = Robolectric.buildActivity(GameAct.class, launcher).setup();
		act = controller.get();
		act.findViewById(1).performClick();
		GameView.mInstance.mGR = engine;
		GameRenderer.instance = engine;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
