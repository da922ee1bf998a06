package cn.galtatro.cos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTest {
	@Test
	public void launchShowsSplashThenGameViewAfterSkip() {
		controller = Robolectric.buildActivity(GameAct.class,
				org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
						.getLaunchIntentForPackage("cn.galtatro.cos")).setup();
		act = controller.get();
		ViewGroup splash = (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(splash.getChildAt(0) instanceof VideoView);
		TextView skip = (TextView) act.findViewById(1);
		assertEquals("Skip>>", skip.getText().toString());
		skip.performClick();
		View content = ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(content instanceof GameView);
		assertNotNull(((GameView) content).mGR);
		assertNotNull(GameAct.UUID);
		System.err.println("UUID " + GameAct.UUID);
	}
}
