/*
 * Covers the three ways the splash ends: tapping the view with id 1, the video completing, and a
 * video error. Each one replaces the content with GameView.mInstance and sets GameAct.UUID. These
 * tests call start() rather than launch(), so the Engine is never installed and the renderer the
 * activity made stays in place.
 */
package cn.galtatro.cos;

import static org.junit.Assert.*;

import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;

/** The start: GameAct from the launcher, its splash, Skip>> and the game view; the engine stand-in prints what reaches it */
public class LaunchTest extends AppTest {
	@Test
	public void launchShowsSplashThenGameViewAfterSkip() {
		start();
		ViewGroup content = (ViewGroup) act.findViewById(android.R.id.content);
		// Before Skip>>, the content's first child is a layout whose first child is the splash
		// VideoView.
		assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof VideoView);
		TextView skip = (TextView) act.findViewById(1);
		assertEquals("Skip>>", skip.getText().toString());
		skip.performClick();
		assertTrue(content.getChildAt(0) instanceof GameView);
		assertSame(GameView.mInstance, content.getChildAt(0));
		assertNotNull(GameView.mInstance.mGR);
		assertNotNull(GameAct.UUID);
		// Pausing and resuming while the game view is shown must not throw.
		controller.pause().resume();
		System.out.println("game view on screen, UUID " + GameAct.UUID);
	}

	@Test
	public void endOrErrorOfSplashVideoAlsoShowsGameView() {
		start();
		act.onCompletion(new MediaPlayer());
		assertTrue(((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0) instanceof GameView);
		assertNotNull(GameAct.UUID);
		// A second start builds a new activity, so the error path is checked from a fresh splash.
		start();
		// true tells MediaPlayer that the error was handled.
		assertTrue(act.onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
		assertTrue(((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0) instanceof GameView);
	}
}
