package cn.galtatro.cos;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseIntArray;

import java.io.IOException;

/** The engine's sound: effects on a SoundPool, music on a MediaPlayer, both read from the assets. */
public class SoundManager {
	public MediaPlayer mMedPlayer = null;
	private final Context mContext;
	private final SoundPool mPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
	/* The stream each sound last played on */
	private final SparseIntArray mStreams = new SparseIntArray();

	public SoundManager(Context context) {
		mContext = context;
	}

	/** @return the sound's id, or -1 when the asset can't be read */
	public int loadSound(String resName) {
		try {
			AssetFileDescriptor afd = mContext.getAssets().openFd(resName);
			int id = mPool.load(afd, 1);
			afd.close();
			return id;
		} catch (IOException e) {
			Log.e("cos", "loadSound failed for " + resName, e);
			return -1;
		}
	}

	public void playSound(int id) {
		mStreams.put(id, mPool.play(id, 1f, 1f, 1, 0, 1f));
	}

	public void stopSound(int id) {
		mPool.stop(mStreams.get(id));
	}

	public void setFxPitch(int id, float rate) {
		mPool.setRate(mStreams.get(id), rate);
	}

	public void unloadSound(int id) {
		mPool.unload(id);
		mStreams.delete(id);
	}

	/** @return true when the music was loaded */
	public boolean loadMusic(String resName) {
		unloadMusic();
		try {
			AssetFileDescriptor afd = mContext.getAssets().openFd(resName);
			MediaPlayer player = new MediaPlayer();
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			player.prepare();
			mMedPlayer = player;
			return true;
		} catch (IOException e) {
			Log.e("cos", "loadMusic failed for " + resName, e);
			return false;
		}
	}

	public void playMusic() {
		if (mMedPlayer != null) {
			mMedPlayer.start();
		}
	}

	public void pauseMusic() {
		if (mMedPlayer != null && mMedPlayer.isPlaying()) {
			mMedPlayer.pause();
		}
	}

	/** Stops the music; a later playMusic plays it from the start */
	public void stopMusic() {
		if (mMedPlayer != null) {
			pauseMusic();
			mMedPlayer.seekTo(0);
		}
	}

	public void unloadMusic() {
		if (mMedPlayer != null) {
			mMedPlayer.release();
			mMedPlayer = null;
		}
	}
}
