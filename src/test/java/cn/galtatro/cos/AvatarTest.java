/*
 * Drives the avatar flow end to end. The engine double asks GameAct to open the camera, and the
 * started AvatarGenLibActivity is built from that intent. Its camera request is answered first
 * with a cancel, then with a 300x200 bitmap. The helper asserts that the engine's new-head flag
 * stays false right after the result. It reads the flag again only after a real-time pause and
 * another main-looper idle, and the test expects it to change only then.
 */
package cn.galtatro.cos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import cn.galtatro.AvatarGen.AvatarGenLibActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AvatarTest extends AppTest {
	/** Starts the avatar activity as GameAct asked and answers its camera intent; false when the engine got no new head */
	private boolean capture(Intent start, int result, Intent data) throws InterruptedException {
		// Reset so that a flag left by an earlier capture can't make this one pass.
		GameRenderer.changeUserHead = false;
		Activity cam = Robolectric.buildActivity(AvatarGenLibActivity.class, start).setup().get();
		Intent camera = shadowOf(cam).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(cam).receiveResult(camera, result, data);
		assertTrue(cam.isFinishing());
		idle();
		assertFalse(GameRenderer.changeUserHead);
		// The flag must still be false at this point and is read for the result only after this
		// wait and the next idle.
		Thread.sleep(2300);
		idle();
		return GameRenderer.changeUserHead;
	}

	@Test
	public void cameraPictureBecomesSquareAvatarAndNewUserHead() throws Exception {
		launch();
		engine.openCamera();
		idle();
		Intent start = shadowOf(act).getNextStartedActivity();
		assertEquals(AvatarGenLibActivity.class.getName(), start.getComponent().getClassName());
		File avatar = new File(act.getFilesDir(), AvatarGenLibActivity.AVATAR_FILE);

		assertFalse(capture(start, Activity.RESULT_CANCELED, null));
		assertFalse(avatar.exists());

		// Wider than tall, so the activity keeps the centred 200x200 square before scaling it to
		// AVATAR_SIZE.
		Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		assertTrue(capture(start, Activity.RESULT_OK, new Intent().putExtra("data", photo)));
		Bitmap saved = BitmapFactory.decodeFile(avatar.getPath());
		assertEquals(AvatarGenLibActivity.AVATAR_SIZE, saved.getWidth());
		assertEquals(AvatarGenLibActivity.AVATAR_SIZE, saved.getHeight());
		// The new head reaches the engine on a frame, so a draw is run before the call is checked.
		engine.onDrawFrame(gl);
		assertTrue(engine.called("setUserHead"));
	}
}
