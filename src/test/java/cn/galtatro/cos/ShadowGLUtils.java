package cn.galtatro.cos;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Plays GL's part for texture uploads: keeps the size of the last bitmap uploaded. */
@Implements(GLUtils.class)
public class ShadowGLUtils {
	public static int width, height;

	@Implementation
	protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}
}
