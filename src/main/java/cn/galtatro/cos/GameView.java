/*
 * Turns Android touch and key input into calls on the renderer, posted with queueEvent so they run
 * on the GL thread that also draws. The constructor publishes itself and the activity in static
 * fields and installs a new GameRenderer. mGR is public, so another renderer can replace it after
 * construction.
 */
package cn.galtatro.cos;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

/** The game's GL view: renders through GameRenderer and hands input to the engine on the GL thread. */
public class GameView extends GLSurfaceView {
	public static GameView mInstance = null;
	public static GameAct mGameAct = null;
	public GameRenderer mGR;

	public GameView(Context context, GameAct act) {
		super(context);
		mInstance = this;
		mGameAct = act;
		mGR = new GameRenderer();
		setRenderer(mGR);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Everything the runnables need is read now into finals, because the MotionEvent is
		// recycled once this method returns.
		final int action = event.getActionMasked();
		final int index = event.getActionIndex();
		final int pointerId = event.getPointerId(index);
		final float x = event.getX(index);
		final float y = event.getY(index);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			queueEvent(new Runnable() {
				public void run() {
					mGR.onTouchDown(pointerId, x, y, 1);
				}
			});
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			queueEvent(new Runnable() {
				public void run() {
					mGR.onTouchUp(pointerId, x, y, 1);
				}
			});
			break;
		case MotionEvent.ACTION_MOVE:
			// A move event carries every pointer, so all are copied; for example, two fingers give
			// count 2 and three arrays of length 2.
			final int count = event.getPointerCount();
			final float[] xs = new float[count];
			final float[] ys = new float[count];
			final int[] ids = new int[count];
			for (int i = 0; i < count; i++) {
				xs[i] = event.getX(i);
				ys[i] = event.getY(i);
				ids[i] = event.getPointerId(i);
			}
			queueEvent(new Runnable() {
				public void run() {
					mGR.onTouchMove(count, xs, ys, ids);
				}
			});
			break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		// Back goes to the default handling so the activity still receives it; every other key is
		// consumed and forwarded.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		queueEvent(new Runnable() {
			public void run() {
				mGR.onKeyDown(keyCode);
			}
		});
		return true;
	}
}
