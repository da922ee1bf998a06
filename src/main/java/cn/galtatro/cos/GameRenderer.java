package cn.galtatro.cos;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer {
	/* Flag definitions */
	public static final boolean LOCAL_SERVER = false;

	/* Set once the surface has been initialised */
	private boolean mIsCreated = false;
	
	private GL10 mGL = null;
	
	private int mLastTextWidth;
	private int mLastTextHeight;
	private int mLastTTexWidth;
	private int mLastTTexHeight;
	
	/* Sound manager */
	private SoundManager mSM;

	public static GameRenderer instance = null;

	/* Set from the UI side; consumed on the render thread */
	public static boolean changeUserHead = false;

	long startTime, endTime;
	
	/****************************************************************************************************************/

	// Platform call natives

	public native void ShowHttpLoading();

	public native void CloseHttpLoading();

	public native void OnReturnToMain();

	public native void OnMotionOver();

	/****************************************************************************************************************/

	/* load lib */
	static {
		System.loadLibrary("gameapp");
	}

	/* Game rendering routine (to be implemented by the game) */
	public native void renderFrame();

	/* Game initialization routines (to be implemented by the game) */
	public native void initGame();

	/* Game Key Down routine (to be implemented by the game) */
	public native void onKeyDown(int keyCode);

	/* Game shutdown routine (to be implemented by the game) */
	public native void releaseGame();

	/* OpenGL window resize routine (to be implemented by the game) */
	public native void resizeWindow(int width, int height);

	/* Touch event handling routines (to be implemented by the game) */
	public native void onTouchDown(int pointerId, float x, float y,
			int tapCount);

	/* Touch event handling routines (to be implemented by the game) */
	public native void onTouchUp(int pointerId, float x, float y, int tapCount);

	/* Touch event handling routines (to be implemented by the game) */
	public native void onTouchMove(int historySize, float[] xHistory,
			float[] yHistory, int[] pointerIds);

	/* Lifecycle notifications (to be implemented by the game) */
	public native void onResume();

	public native void onPause();

	public native void onStop();

	/* Receives the ARGB pixels of an image loaded by nativeLoadImage */
	public native void onNativeImageLoaded(int w, int h, int[] data);

	public native void setUcSid(String sid);

	public native void setChatCancel();
	public native void setEditResult(String result);
	public native void setChannelUserName(String username);
	public native void setDlToken(String token);
	public native void sendChatMsg(String msg);
	
		
	public native void setApkFile(String path);
	public native void setFilesDir(String path);
	public native void setCacheDir(String path);
	public native void setSDCardDir(String path);
	public native void setLanguage(int isChinese);
	public native void setUserHead();
	
	/* Event names reported to Flurry, indexed by icon id */
	private static final String[] iconName = new String[]{
         "背包",
         "英雄",
         "建筑",
         "排行榜",
         "每日任务",
         "活动",
         "小助手",
         "当前目标",
         "炼魂",
         "冷却",
         "天阶",
         "星图",
         "排阵",
         "任务",
         "公会",
         "公告",
         "充值"
	 };

	@Override
	public void onDrawFrame(GL10 gl) {
		// Cap the frame rate at roughly 30 fps
		endTime = System.currentTimeMillis();
		if ((endTime - startTime) < 33) {
			try {
				Thread.sleep(33 - (endTime - startTime));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		startTime = System.currentTimeMillis();
		
		renderFrame();
		if (changeUserHead) {
			setUserHead();
			changeUserHead = false;
		}
		if (isInputText) {
			// reset before reading, so a text stored meanwhile is handed on the next frame
			isInputText = false;
			setEditResult(inputText);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		resizeWindow(w, h);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (!mIsCreated) {
			mIsCreated = true;
			// Set static var's values
			mGL = gl;
			// Inspect extensions
			checkExtensions(gl);
			// Release some game previous stuff
			releaseGame();
			// Creates a sound manager
			mSM = new SoundManager(GameView.mInstance.getContext());
			// Pass the storage paths to the game before initializing it
			ApplicationInfo app_info = GameView.mInstance.getContext().getApplicationInfo();
			setApkFile(app_info.sourceDir);
			File fd = GameView.mInstance.getContext().getFilesDir();
			if(null != fd) {
				setFilesDir(fd.getPath());
			}
			fd = GameView.mInstance.getContext().getCacheDir();
			if(null != fd) {
				setCacheDir(fd.getPath());
			}
			fd = Environment.getExternalStorageDirectory();
			if(null != fd) {
				setSDCardDir(fd.getPath());
			}
			int isChinese = 0;
			if (GameAct.IS_CHINESE) {
				isChinese = 1;
			}
			setLanguage(isChinese);
			initGame();
			instance = this;
		}
	}

	/** Inspects the GL extension and renderer strings */
	private void checkExtensions(GL10 gl) {
		String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
		if (extensions.contains("draw_texture")) {
		}
		if (extensions.contains("vertex_buffer_object ")) {
		}
		String renderer = gl.glGetString(GL10.GL_RENDERER);
		if (renderer.contains("PixelFlinger")) {
		}
	}

	/**
	 * Loads a sound effect
	 * 
	 * @param resName
	 * @return the sound id, or -1 if there is no sound manager
	 */
	public long loadSound(String resName) {
		long id;
		if (null != mSM) {
			id = mSM.loadSound(resName);
		} else {
			id = -1;
			Log.e("cos", "loadSound called with mSM equal null!");
		}
		return id;
	}

	/** Plays a sound effect */
	public void playSound(int sndID) {
		if (null != mSM) {
			mSM.playSound(sndID);
		} else {
			Log.e("cos", "playSound called with mSM equal null!");
		}
	}

	/** Stops a sound effect */
	public void stopSound(int sndID) {
		if (null != mSM) {
			mSM.stopSound(sndID);
		} else {
			Log.e("cos", "stopSound called with mSM equal null!");
		}
	}

	/** Sets the playback pitch of a sound effect */
	public void setFxPitch(int sndID, float rate) {
		if (null != mSM) {
			mSM.setFxPitch(sndID, rate);
		} else {
			Log.e("cos", "setFxPitch called with mSM equal null!");
		}
	}

	/** Unloads a sound effect */
	public void unloadSound(int sndID) {
		if (null != mSM) {
			mSM.unloadSound(sndID);
		} else {
			Log.e("cos", "unloadSound called with mSM equal null!");
		}
	}

	/**
	 * Loads the music
	 * 
	 * @param resName
	 * @return true - loaded; false - not loaded
	 */
	public boolean loadMusic(String resName) {
		boolean ret;
		if (null != mSM) {
			ret = mSM.loadMusic(resName);
		} else {
			ret = false;
			Log.e("cos", "loadMusic called with mSM equal null!");
		}
		return ret;
	}

	/** Plays the music */
	public void playMusic() {
		if (null != mSM) {
			mSM.playMusic();
		} else {
			Log.e("cos", "playMusic called with mSM equal null!");
		}
	}

	/** Pauses the music */
	public void pauseMusic() {
		if (null != mSM) {
			mSM.pauseMusic();
		} else {
			Log.e("cos", "pauseMusic called with mSM equal null!");
		}
	}

	/** Stops the music */
	public void stopMusic() {
		if (null != mSM) {
			mSM.stopMusic();
		} else {
			Log.e("cos", "stopMusic called with mSM equal null!");
		}
	}

	/** Sets whether the music loops */
	public void setMusicLoop(boolean isLoop) {
		if (null != mSM) {
			if (null != mSM.mMedPlayer) {
				mSM.mMedPlayer.setLooping(isLoop);
			}
		} else {
			Log.e("cos", "setMusicLoop called with mSM equal null!");
		}
	}

	/** Unloads the music */
	public void unloadMusic() {
		if (null != mSM) {
			Log.d("cos", "unloadMusic called!");
			mSM.unloadMusic();
		} else {
			Log.e("cos", "unloadMusic called with mSM equal null!");
		}
	}

	/** Returns the offset of an asset inside the APK, or -1 on failure */
	public long getAssetFileOffset(String fileName) {
		long retOff = -1;
		try {
			AssetFileDescriptor afd = GameView.mInstance.getContext().getAssets()
					.openFd(fileName);
			retOff = afd.getStartOffset();
			afd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return retOff;
	}

	/**
	 * Renders text into the given texture, one line per "\n".
	 * 
	 * @param texID
	 *            the texture to upload to
	 * @param textContent
	 *            the text to draw
	 * @param fntSize
	 *            the font size
	 * @return true
	 */
	public boolean genTextQuad(int texID, String textContent, float fntSize) {
		String[] textLines = textContent.split("\n");
		final int lines = textLines.length; // number of lines
		mLastTextHeight = 0;
		mLastTextWidth = 0;
		Canvas textCanvas = null;

		Paint myPaint = new Paint();
		myPaint.setStyle(Paint.Style.FILL);
		myPaint.setColor(0xffffffff); // white text
		myPaint.setTextSize(fntSize);
		myPaint.setAntiAlias(true);
		myPaint.setTypeface(Typeface.MONOSPACE);
		final int offx = 0;
		final int offy = (int) Math.ceil(-myPaint.ascent());
		final int lineH = offy + (int) Math.ceil(myPaint.descent());

		for (int i = 0; i < lines; i++) {
			final int lineW = (int) Math.ceil(myPaint.measureText(textLines[i]));
			mLastTextHeight += lineH;
			if (mLastTextWidth < lineW) {
				mLastTextWidth = lineW;
			}
		}
		// Round the texture size up to powers of two
		mLastTTexWidth = mLastTextWidth;
		if (mLastTTexWidth == 0 || (mLastTTexWidth & (mLastTTexWidth - 1)) != 0) {
			int i;
			for (i = 1; i < mLastTTexWidth; i *= 2) {
			}
			mLastTTexWidth = i;
		}
		mLastTTexHeight = mLastTextHeight;
		if ((mLastTTexHeight & (mLastTTexHeight - 1)) != 0) {
			int i;
			for (i = 1; i < mLastTTexHeight; i *= 2) {
			}
			mLastTTexHeight = i;
		}
		final Bitmap myBitmap = Bitmap.createBitmap(mLastTTexWidth,
				mLastTTexHeight, Bitmap.Config.ALPHA_8);
		textCanvas = new Canvas(myBitmap);
		myBitmap.eraseColor(0);

		for (int i = 0; i < lines; i++) {
			textCanvas.drawText(textLines[i], offx, offy + lineH * i, myPaint);
		}

		mGL.glBindTexture(GL10.GL_TEXTURE_2D, texID);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, myBitmap, 0);
		myBitmap.recycle();

		return true;
	}
	
	public void gameExit() {
		Thread t1 = new Thread() {
	        public void run() {
	                Looper.prepare();              
	                GameView.mGameAct.GameExit();
	              
	                Looper.loop();
	        }
		};
		t1.start();
	}

	public static boolean mSoundAllow = true;

	public static boolean mSoundPlaying = false;

	public void setSoundAllow(int allow){
		if(0== allow) {
			if (mSoundAllow) {
				pauseMusic();
				mSoundPlaying = false;
			}
			mSoundAllow = false;
		} else {
			if (!mSoundAllow) {
				playMusic();
				mSoundPlaying = true;
			}
			mSoundAllow = true;
		}
	}

	public boolean checkVibrator() {
		boolean bRet = false;
		Vibrator vibrator = (Vibrator) GameView.mInstance.getContext().getSystemService(Context.VIBRATOR_SERVICE);  
        Class<?> vibratorClass = null;
		try {
			vibratorClass = Class.forName("android.os.Vibrator");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}  
        if(vibratorClass != null) {
        	Method hasVibrator = null;
        	try {
				hasVibrator = vibratorClass.getDeclaredMethod("hasVibrator");
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
        	// Older platforms have no hasVibrator(); assume a vibrator is present
        	if(hasVibrator == null) {
            	bRet = true;
            } else {
            	Boolean hvB = false;
            	try {
            		hvB = (Boolean) hasVibrator.invoke(vibrator);
            	} catch (IllegalArgumentException e) {
            		e.printStackTrace();
            	} catch (IllegalAccessException e) {
            		e.printStackTrace();
            	} catch (InvocationTargetException e) {
            		e.printStackTrace();
            	}
            	bRet = hvB;
            }
        }
        
		return bRet;
	}
	
	public void vibrate(long milliseconds) {
		Log.d("cos", "vibrate " + milliseconds + " ms");
        Vibrator vibrator = (Vibrator) GameView.mInstance.getContext().getSystemService(Context.VIBRATOR_SERVICE);  
        vibrator.vibrate(milliseconds);
	}

	public void OFSubmitScore(String leaderboardId, int score, String displayText){
	}
	
	public void OFUnlockAchievement(String AchievementID){}
	
	public void OFOpenLeaderboards(){}
	
	public void OFIconClickCount(int clickIconNum) {
		if (clickIconNum < iconName.length) {
			FlurryAgent.logEvent(iconName[clickIconNum]);
		} else {
			Log.d("cos", "未加入记录");
		}
	}
	
	public boolean nativeLoadImage(String imgfile) {
		boolean bRet = false;
		Bitmap bmpTemp = BitmapFactory.decodeFile(imgfile);
		if (null == bmpTemp) {
			Log.e("cos", "nativeLoadImage failed to load image file!" + imgfile);
		}else{
			int iw = bmpTemp.getWidth(), ih = bmpTemp.getHeight();
			int []tempData = new int[iw * ih];
			bmpTemp.getPixels(tempData, 0, iw, 0, 0, iw, ih);
			onNativeImageLoaded(iw, ih, tempData);
			bmpTemp.recycle();
			bRet = true;
		}
		return bRet;
	}
	
	public static volatile String inputText = "";
	public  static volatile boolean isInputText = false;
	
	public void addTextField(String text, int language, int mode, int retur, int maxLen, int preference){
		 instance = this;
         GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_SHOW_INPUT, 0);
	}
    
    public void openChatUI(String title, String text){
         instance = this;
         GameAct.chatTitle = title;
         GameAct.defaultInput = text;
         GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_SHOW_CHAT, 0);
    }
    
    public String getLocation(){
    	return "" + GameAct.isEnableLocation + "," + GameAct.Latitude + "," + GameAct.Longitude;
    }
    
    public void LoginDcn(){
        instance = this;
        GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_DCNLOGIN, 0);
    }
    
    public String getServerUrls(){
        return "https://203.0.113.54:9000/XJudgeServer/Login," +
        		"https://203.0.113.54:9000/XJudgeServer/Protect," +
        		"https://203.0.113.54:9000/image/upload";
    }
    
    public String getChannel(){
        return GameAct.channel;
    }
    
    public String getSubChannel(){
        return GameAct.subchannel;
    }
    
    public String getUUID(){
        return GameAct.UUID;
    }

    public void openLocationSetting(){
        GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_LOCATION_SETTING, 0);
    }
    
    public void openCamera(){
         GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_CAMERA, 0);
    }
    
    public void updateClient(String url){
    	 GameAct.updateUrl = url;
         GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_DOWNLOAD, 0);
    }
    
    public void alipayForFeiliu(String url){
    	 GameAct.payInfo = url;
         GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_ALIPAY_FOR_FEILIU, 0);
    }
    
    public void openWebView(String url){
    	GameAct.webviewUrl = url;
         GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_WEBBROWSER, 0);
    }
    
    //UC
    public void loginForUC(){
        instance = this;
        GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_LOGIN_FOR_UC, 0);
    }
    
    //UC
    public void payForUC(String orderid, int chargeNum){
        instance = this;
        GameAct.instance.chargeNum = chargeNum;
        GameAct.instance.customInfo = orderid;
        GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_PAY_FOR_UC, 0);
    }
    
    public void payForDCN(String Eif){
        instance = this;
        GameAct.instance.eif = Eif;
        GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_PAY_FOR_DCN, 0);
    }
    
    //UC
    public void userForUC(){
        instance = this;
        GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_USER_FOR_UC, 0);
    }
    
}
