/*
 * Each override of a GameRenderer method here only appends one text line, naming the call and its
 * arguments, to calls. A test then compares the whole list with an expected string or polls
 * called() for one line. AppTest.launch installs one Engine as both GameView.mInstance.mGR and
 * GameRenderer.instance, so GameRenderer's own Java code still runs while its calls into these
 * methods are logged. log and called share the object's monitor, because touch and key calls
 * arrive later from another thread than the test's.
 */
package cn.galtatro.cos;

import java.util.ArrayList;
import java.util.List;

/** Test double of the game's engine: records the native calls that the tests look for. */
public class Engine extends GameRenderer {
	/**
	 * Lines in call order, such as "resizeWindow 800x480". Tests also read it through toString()
	 * and clear() it directly, outside the lock.
	 */
	public final List<String> calls = new ArrayList<String>();

	/**
	 * Synchronized with called, so a poll from the test thread sees lines appended on another
	 * thread.
	 */
	private synchronized void log(String call) {
		calls.add(call);
	}

	/**
	 * Matches whole lines exactly, so the caller must write every argument as formatted here, e.g.
	 * "onTouchDown 0 10.0,20.0".
	 */
	public synchronized boolean called(String call) {
		return calls.contains(call);
	}

	@Override public void ShowHttpLoading() { log("ShowHttpLoading"); }
	@Override public void CloseHttpLoading() { log("CloseHttpLoading"); }
	@Override public void OnMotionOver() { log("OnMotionOver"); }
	@Override public void renderFrame() { log("renderFrame"); }
	@Override public void initGame() { log("initGame"); }
	@Override public void onKeyDown(int keyCode) { log("onKeyDown " + keyCode); }
	@Override public void releaseGame() { log("releaseGame"); }
	@Override public void resizeWindow(int w, int h) { log("resizeWindow " + w + "x" + h); }
	/**
	 * Floats print in Java's default form, so x 10 becomes "10.0". taps is left out of the line.
	 */
	@Override public void onTouchDown(int id, float x, float y, int taps) { log("onTouchDown " + id + " " + x + "," + y); }
	@Override public void onTouchUp(int id, float x, float y, int taps) { log("onTouchUp " + id + " " + x + "," + y); }
	/**
	 * Only the first n entries of each array are logged, each as id:x,y. With n 2, ids {0,1} and
	 * points (11,21) and (50,60), the line is "onTouchMove 2 0:11.0,21.0 1:50.0,60.0".
	 */
	@Override public void onTouchMove(int n, float[] xs, float[] ys, int[] ids) {
		StringBuilder sb = new StringBuilder("onTouchMove " + n);
		for (int i = 0; i < n; i++) sb.append(" ").append(ids[i]).append(":").append(xs[i]).append(",").append(ys[i]);
		log(sb.toString());
	}
	@Override public void onResume() { log("onResume"); }
	@Override public void onPause() { log("onPause"); }
	@Override public void onStop() { log("onStop"); }
	/**
	 * Only the first pixel is logged, in hex, so data must hold at least one entry. An opaque
	 * 0xff112233 pixel gives "ff112233".
	 */
	@Override public void onNativeImageLoaded(int w, int h, int[] data) { log("onNativeImageLoaded " + w + "x" + h + " " + Integer.toHexString(data[0])); }
	@Override public void setUcSid(String sid) { log("setUcSid " + sid); }
	@Override public void setChatCancel() { log("setChatCancel"); }
	@Override public void setEditResult(String s) { log("setEditResult " + s); }
	@Override public void setChannelUserName(String s) { log("setChannelUserName " + s); }
	@Override public void setDlToken(String s) { log("setDlToken " + s); }
	@Override public void sendChatMsg(String s) { log("sendChatMsg " + s); }
	@Override public void setApkFile(String s) { log("setApkFile " + s); }
	@Override public void setFilesDir(String s) { log("setFilesDir " + s); }
	@Override public void setCacheDir(String s) { log("setCacheDir " + s); }
	@Override public void setSDCardDir(String s) { log("setSDCardDir " + s); }
	@Override public void setLanguage(int c) { log("setLanguage " + c); }
	@Override public void setUserHead() { log("setUserHead"); }
}
