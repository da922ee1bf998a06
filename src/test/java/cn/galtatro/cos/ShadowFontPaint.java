package cn.galtatro.cos;

import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPaint;

/** Plays the font's part, which Robolectric's legacy graphics lack: ascent and descent follow the text size. */
@Implements(Paint.class)
public class ShadowFontPaint extends ShadowPaint {
	@RealObject
	Paint realPaint;

	@Implementation
	protected float ascent() {
		return -0.8f * realPaint.getTextSize();
	}

	@Implementation
	protected float descent() {
		return 0.2f * realPaint.getTextSize();
	}
}
