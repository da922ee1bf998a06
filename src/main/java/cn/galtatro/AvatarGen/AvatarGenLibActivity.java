/*
 * Runs as a one-shot activity. onCreate sends the camera request, and onActivityResult handles the
 * answer and then finishes. The listener is static, so it is heard only if it was set before the
 * result arrives.
 */
package cn.galtatro.AvatarGen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a picture with the device's camera, crops it to a centred square,
 * scales it to AVATAR_SIZE and saves it as AVATAR_FILE (PNG) in the files
 * directory, then tells the listener onCompletion(1).
 */
public class AvatarGenLibActivity extends Activity {
	public static final String AVATAR_FILE = "avatar.png";
	public static final int AVATAR_SIZE = 128;
	private static final int REQUEST_CAPTURE = 1;
	/**
	 * Static, so it outlives each activity instance; null means no one is told.
	 */
	private static AvatarDoneListener listener = null;

	public static void setAvatarDoneListener(AvatarDoneListener l) {
		listener = l;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a fresh start: after recreation the pending request's result still arrives, so
		// asking again would open a second camera.
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && data != null
				&& data.getExtras() != null) {
			Bitmap photo = (Bitmap) data.getExtras().get("data");
			// For a 300x200 photo, side is 200, and the crop starts at x (300-200)/2 = 50 and y 0,
			// keeping the centred 200x200 square.
			int side = Math.min(photo.getWidth(), photo.getHeight());
			Bitmap square = Bitmap.createBitmap(photo, (photo.getWidth() - side) / 2,
					(photo.getHeight() - side) / 2, side, side);
			Bitmap avatar = Bitmap.createScaledBitmap(square, AVATAR_SIZE, AVATAR_SIZE, true);
			try {
				FileOutputStream out = openFileOutput(AVATAR_FILE, MODE_PRIVATE);
				avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				// Reached only after the PNG was written and closed; an IOException skips the
				// callback and is only logged.
				if (listener != null) {
					listener.onCompletion(1);
				}
			} catch (IOException e) {
				Log.e("AvatarGen", "saving the avatar failed", e);
			}
		}
		// Runs on every path, including cancel and a failed save.
		finish();
	}
}
