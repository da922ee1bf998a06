/*
 * Checks that GameRenderer's sound calls reach its SoundManager, field mSM, through Robolectric's
 * SoundPool and MediaPlayer shadows. Before each test, every MediaPlayer source is given 5000 ms
 * of media. The last player created is also kept in player, so the music test can inspect the one
 * loadMusic made. Loading needs onSurfaceCreated first: before it, loadSound answers -1 and
 * loadMusic false.
 */
package cn.galtatro.cos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

public class SoundTest extends AppTest {
	private MediaPlayer player;

	@Before
	public void surface() {
		launch();
		// 5000 ms of media with no preparation delay, so prepare succeeds and playback can
		// advance.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
	}

	@Test
	public void effectsPlayOnTheSoundPool() {
		engine.onSurfaceCreated(gl, null);
		int id = (int) engine.loadSound("beep.wav");
		assertTrue(id >= 0);
		engine.playSound(id);
		engine.setFxPitch(id, 1.5f);
		engine.stopSound(id);
		engine.unloadSound(id);
		// Reaches the pool through private fields. Only one playback may be recorded, from
		// playSound, with the loaded id.
		SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(engine, "mSM"), "mPool");
		List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
		assertEquals(1, played.size());
		assertEquals(id, played.get(0).soundId);
	}

	@Test
	public void musicPlaysPausesStopsAndFollowsSoundAllow() {
		engine.onSurfaceCreated(gl, null);
		assertTrue(engine.loadMusic("beep.wav"));
		// Looping set through the engine must reach the player.
		engine.setMusicLoop(true);
		assertTrue(player.isLooping());
		engine.playMusic();
		// Advancing the clock by a second moves the position past 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(player.isPlaying() && player.getCurrentPosition() > 0);
		engine.pauseMusic();
		assertFalse(player.isPlaying());
		engine.playMusic();
		// Stop right after play pauses the player and seeks back to 0.
		engine.stopMusic();
		idle();
		assertFalse(player.isPlaying());
		assertEquals(0, player.getCurrentPosition());
		engine.playMusic();
		// Turning sound off pauses the music, and turning it on starts it again.
		engine.setSoundAllow(0);
		assertFalse(player.isPlaying());
		engine.setSoundAllow(1);
		assertTrue(player.isPlaying());
		// Unloading releases the player, which leaves it in END.
		engine.unloadMusic();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void missingAssetsAndNoSurface() {
		assertEquals(-1, engine.loadSound("beep.wav"));
		assertFalse(engine.loadMusic("beep.wav"));
		engine.onSurfaceCreated(gl, null);
		// With the surface created, missing assets give -1 and false, and no player is ever
		// created.
		assertEquals(-1, engine.loadSound("none.wav"));
		assertFalse(engine.loadMusic("none.ogg"));
		assertNull(player);
	}
}
