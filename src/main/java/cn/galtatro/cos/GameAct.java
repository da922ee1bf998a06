/*
 * Runs the game's single activity. On creation it plays a splash video with a "Skip>>" label over
 * it, then replaces the content with a GameView and builds hidden text-input and chat overlays.
 * Other threads drive the UI by posting UI_* codes to mHandler, whose MainHandler shows overlays,
 * opens the browser, settings or avatar camera, and starts the login and payment flows of the UC,
 * Alipay and Dorrevik SDKs; results go back to GameRenderer.instance. Location fixes are copied
 * into the static Latitude and Longitude strings, and a polling thread keeps trying while no fix
 * exists. The wake lock and location updates are held only between onResume and onPause.
 */
package cn.galtatro.cos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.galtatro.AvatarGen.AvatarDoneListener;
import cn.galtatro.AvatarGen.AvatarGenLibActivity;
import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.alipay.android.BaseHelper;
import com.alipay.android.MobileSecurePayHelper;
import com.alipay.android.MobileSecurePayer;
import com.alipay.android.ResultChecker;
import com.dorrevik.error.DorrevikError;
import com.dorrevik.net.CallbackListener;
import com.dorrevik.net.Dorrevik;
import com.dorrevik.net.DjDialog;
import com.dorrevik.util.Util;
import com.flurry.android.FlurryAgent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own listener for the splash video's prepare, completion and error events and
 * for the avatar result, and it is the Runnable that the location polling thread runs.
 */
public class GameAct extends Activity implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, AvatarDoneListener, Runnable {
	public static final String DEBUG_TAG = "cos";
	/**
	 * Value 6 is the platform's sensor-landscape orientation constant, which only exists from API
	 * level 9, hence the ANDROID_BUILD_GINGERBREAD check before it is used.
	 */
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;
	/**
	 * Message codes for mHandler: each one needs a matching case in MainHandler.handleMessage, and
	 * codes must stay distinct or one case will take the other's messages.
	 */
	public static final int UI_SHOW_INPUT = 1;
	public static final int UI_SHOW_CHAT = 3;
	public static final int UI_LOCATION_SETTING = 4;
	public static final int UI_CAMERA = 5;
	public static final int UI_UPDATE_USERHEAD = 6;
	public static final int UI_DOWNLOAD = 7;
	public static final int UI_DCNLOGIN = 8;
	public static final int UI_WEBBROWSER = 9;
	public static final int UI_ALIPAY_FOR_FEILIU = 10;
	public static final int UI_LOGIN_FOR_UC = 11;
	public static final int UI_PAY_FOR_UC = 12;
	public static final int UI_USER_FOR_UC = 13;
	public static final int UI_PAY_FOR_DCN = 14;
	public static final int ANDROID_BUILD_GINGERBREAD = 9;
	/**
	 * Recomputed by initLanguage on every onCreate.
	 */
	public static boolean IS_CHINESE = false;
	/**
	 * Set in onCreate and used as the Context for dialogs, SDK calls and layouts, so every method
	 * that touches it must run after onCreate.
	 */
	public static GameAct instance = null;
	public static Handler handler = null;
	public static String defaultInput = "";
	public static String chatTitle = "", webviewUrl, updateUrl;
	/**
	 * Stop a second show message from stacking the same overlay again; the handler sets them and
	 * the overlay's OK or Cancel button clears them.
	 */
	public static boolean isShowInput = false, isShowChat = false;
	public static String UUID;
	public static String channel;
	public static String subchannel;
	static CosViewGroup cvg;
	/**
	 * Fourteen emoticon drawables. The chat grid shows entry i and inserts the tag [GIF i+1], so
	 * this order fixes which tag each picture sends.
	 */
	private static int emoButton[] = { R.drawable.emo1, R.drawable.emo2,
			R.drawable.emo3, R.drawable.emo4, R.drawable.emo5, R.drawable.emo6,
			R.drawable.emo7, R.drawable.emo8, R.drawable.emo9,
			R.drawable.emo10, R.drawable.emo11, R.drawable.emo12,
			R.drawable.emo13, R.drawable.emo14 };
	/**
	 * Becomes true only when a non-null fix arrives, and the polling thread in run() loops until
	 * then; with no fix the coordinates read "0.00".
	 */
	public static boolean isEnableLocation = false;
	public static String Latitude = "", Longitude = "";
	/**
	 * Read by the UI_ALIPAY_FOR_FEILIU case, so it has to be set before that message is posted.
	 */
	public static String payInfo;
	private PowerManager.WakeLock mWL = null;
	private GameView mGV = null;
	public Handler mHandler = new MainHandler();
	private ProgressDialog mProgress = null;
	private boolean isUcLogin = false;
	private boolean isDcnLogin = false;
	/**
	 * chargeNum and customInfo feed the UC payment and eif feeds the Dorrevik payment. Each is
	 * read when its message is handled, not when it is posted.
	 */
	public int chargeNum = 0;
	public String customInfo = "";
	public String dcnUserName = "";
	public String eif = "";
	private LinearLayout inputlayout;
	private LinearLayout chatlayout;
	private Location location;
	private LocationManager locationManager;
	private String provider;
	/**
	 * Each overlay is added to the window once; later show messages only change its visibility.
	 */
	private boolean hasAddedInputLayout = false;
	private boolean hasAddedChatLayout = false;

	public static void initLanguage(Resources res) {
		// Reset first so that a locale change between launches can clear the flag as well as set
		// it.
		IS_CHINESE = false;
		Locale locale = res.getConfiguration().locale;
		if (locale.getCountry().equals(""))
			IS_CHINESE = true;
	}

	public void initAssets() throws IOException {
		// Copies an asset into a folder on external storage, creating the folder first. A failed
		// copy closes both streams, deletes the partial file and rethrows; onCreate only logs the
		// error.
		String DB_PATH = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/galtatro_cos/res_data/";
		String DB_NAME = ""; // Sd 名称
		String ASSETS_NAME = ""; // Asset名称
		String outFileName = DB_PATH + DB_NAME;
		File tmpFile = new File(DB_PATH);
		if (!tmpFile.exists()) {
			tmpFile.mkdirs();
		}
		OutputStream myOutput = new FileOutputStream(outFileName);
		InputStream myInput = getAssets().open(ASSETS_NAME);
		try {
			// Copies in 10 KB chunks. read returns -1 at the end of the stream, which ends the
			// loop.
			byte[] buffer = new byte[10240];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
			myInput.close();
			myOutput.close();
		} catch (Exception e) {
			myInput.close();
			myOutput.close();
			File deleteFile = new File(outFileName);
			deleteFile.delete();
			throw e;
		}
		Log.i("Assets", "Assets ok!");
	}

	@Override
	public void onBackPressed() {
		(new AlertDialog.Builder(instance))
				.setTitle(getString(R.string.app_name))
				.setMessage(getString(R.string.ui_quit_conment))
				.setPositiveButton(getString(R.string.ui_quit_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (channel.equals("")) {
									logoutForDcn();
									Log.v("exit:", "DCNLogout-DCNLogout-DCNLogout");
								}
								instance.finish();
								System.exit(0);
							}
						})
				.setNegativeButton(getString(R.string.ui_quit_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	public void GameExit() {
		// Exit prompt built on CDialog with styled text and margins. Close and Cancel only close
		// the dialog; OK finishes the activity and ends the process.
		final CDialog dialog = new CDialog(this);
		dialog.setTextSize(32);
		dialog.setTextColor(Color.WHITE);
		dialog.btn_ok.setTextSize(24);
		dialog.btn_cancel.setTextSize(24);
		dialog.setMargins(dialog.btn_close, 0, 35, 48, 10);
		dialog.setMargins(dialog.text_content, 15, 0, 0, 0);
		dialog.setMargins(dialog.btn_ok, 0, 0, 20, 0);
		dialog.setMargins(dialog.btn_cancel, 20, 0, 0, 0);
		dialog.btn_ok.setText(R.string.ui_quit_ok);
		dialog.btn_ok.setTextColor(Color.WHITE);
		dialog.btn_cancel.setText(R.string.ui_quit_cancel);
		dialog.btn_cancel.setTextColor(Color.WHITE);
		dialog.setContent(R.string.ui_quit_conment);
		dialog.btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.closeDialog();
			}
		});
		dialog.btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.closeDialog();
			}
		});
		dialog.btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				System.exit(0);
			}
		});
		dialog.showDialog();
	}

	@Override
	protected void onDestroy() {
		// System.exit ends the process, so static state such as instance, handler and the show
		// flags starts fresh on the next launch.
		Log.d(DEBUG_TAG, "onDestory");
		super.onDestroy();
		// mProgress is null unless a payment progress dialog is up, and the catch also absorbs the
		// NullPointerException in that case.
		try {
			mProgress.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mGV != null) {
			mGV.mGR.releaseGame();
		}
		if (mWL != null) {
			mWL.release();
		}
		System.exit(0);
	}

	// 不可见时
	@Override
	protected void onPause() {
		// Pauses the renderer, then stops location updates and lets the screen sleep; onResume
		// undoes each step. The wake lock is not reference counted, so one release undoes any
		// number of acquires.
		Log.d(DEBUG_TAG, "onPause");
		if (mGV != null) {
			mGV.mGR.onPause();
		}
		super.onPause();
		locationManager.removeUpdates(locationListener);
		mWL.release();
	}

	@Override
	protected void onRestart() {
		Log.d(DEBUG_TAG, "onRestart");
		super.onRestart();
	}

	// 可见时
	@Override
	protected void onResume() {
		Log.d(DEBUG_TAG, "onResume");
		super.onResume();
		if (mGV != null) {
			mGV.mGR.onResume();
		}
		mWL.acquire();
		// Updates resume only if getProvider has found a provider; otherwise the polling thread
		// started by getLocation is still looking for one.
		if (provider != null) {
			locationManager.requestLocationUpdates(provider, 2000, 10,
					locationListener);
		}
	}

	// 游戏启动时
	@Override
	protected void onStart() {
		// Opens an analytics session that onStop closes with onEndSession.
		Log.d(DEBUG_TAG, "onStart");
		super.onStart();
		FlurryAgent.onStartSession(this, "");
	}

	@Override
	protected void onStop() {
		Log.d(DEBUG_TAG, "onStop");
		if (mGV != null) {
			mGV.mGR.onStop();
		}
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Older platforms keep the orientation given in the manifest.
		if (Build.VERSION.SDK_INT >= ANDROID_BUILD_GINGERBREAD) {
			setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		initLanguage(getResources());
		// A failed asset copy is only logged, and startup goes on.
		try {
			initAssets();
		} catch (IOException e) {
			e.printStackTrace();
		}
		setIntent(getIntent().setFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP));
		// Must be set before getLocation and before any layout or handler work, since those use
		// instance as their Context.
		instance = this;
		getLocation(instance);
		handler = new Handler();
		// channel is later compared in onBackPressed to decide whether a Dorrevik logout is
		// needed.
		channel = getString(R.string.channel);
		subchannel = getString(R.string.subchannel);
		// WakeLock
		PowerManager mPM = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWL = mPM.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "cos");
		// held while the game is in front: released in onPause, taken again in onResume
		mWL.setReferenceCounted(false);
		mWL.acquire();

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to be called before the first setContentView, which happens at
		// the end of this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		final ScaleVideoView videoView = new ScaleVideoView(
				getApplicationContext());
		Uri uri = Uri.parse("android.resource://" + getPackageName() + "");
		videoView.setVideoURI(uri);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);

		RelativeLayout layout = new RelativeLayout(this);
		TextView tv = new TextView(this);
		tv.setText("Skip>>");
		tv.setTextSize(24);
		tv.setGravity(Gravity.RIGHT);
		tv.setTextColor(Color.WHITE);
		// Id 1 is how onError finds this label again with findViewById(1) to skip the splash.
		tv.setId(1);
		// Skipping does the same work as onCompletion: stop the video, install the GameView, build
		// both overlays and load the UUID. Any change here has to be made in both places.
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				videoView.stopPlayback();
				mGV = new GameView(getApplication(), instance);
				setContentView(mGV);
				mGV.requestFocus();
				mGV.setFocusable(true);
				initInputLayout();
				initChatLayout();
				UUID = getUUID();
			}
		});
		RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		skipParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		skipParams.addRule(RelativeLayout.ABOVE, 1);
		RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		layout.addView(videoView, videoParams);
		layout.addView(tv, skipParams);
		// Keeps the label drawn above the full-screen video view.
		tv.bringToFront();
		setContentView(layout);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The normal end of the splash. The overlays must be built here, before any UI_SHOW_INPUT
		// or UI_SHOW_CHAT message, because the handler reads inputlayout and chatlayout without
		// checking for null.
		mp.stop();
		mGV = new GameView(getApplication(), this);
		setContentView(mGV);
		mGV.requestFocus();
		mGV.setFocusable(true);
		initInputLayout();
		initChatLayout();
		UUID = getUUID();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Looping stays off so that playback ends and onCompletion fires.
		mp.setLooping(false);
		mp.start();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// a splash that can't be played is skipped
		findViewById(1).performClick();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion and the GameView is not built a second time.
		return true;
	}

	/**
	 * Created during field initialisation on the main thread, so it runs every case on the UI
	 * thread and background code can reach views by posting codes.
	 */
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Adds the overlay on the first request only. The isShowInput check stops repeat
			// messages, and the OK and Cancel buttons built in initInputLayout clear it.
			case UI_SHOW_INPUT:
				if (!isShowInput) {
					if (!hasAddedChatLayout) {
						instance.addContentView(inputlayout,
								new LayoutParams(LayoutParams.FILL_PARENT,
										LayoutParams.FILL_PARENT));
						hasAddedChatLayout = true;
					}
					// show, hide, then bring to front and show again
					inputlayout.bringToFront();
					inputlayout.setVisibility(View.VISIBLE);
					inputlayout.setVisibility(View.GONE);
					inputlayout.bringToFront();
					inputlayout.setVisibility(View.VISIBLE);
					isShowInput = true;
				}
				break;

			case UI_DOWNLOAD:
				// updateUrl must be set before posting. The stock browser component is named
				// explicitly, and finishing afterwards leads to onDestroy, which ends the process.
				Intent it = new Intent("android.intent.action.VIEW",
						Uri.parse(updateUrl));
				it.setClassName("com.android.browser",
						"com.android.browser.BrowserActivity");
				startActivity(it);
				instance.finish();
				break;
			case UI_WEBBROWSER:
				// Shows webviewUrl in a DjDialog whose page loading is handled by
				// CosWebViewClient.
				DjDialog dialog = new DjDialog(instance, webviewUrl);
				dialog.setWebViewClient(new CosWebViewClient(dialog));
				dialog.show();
				break;

			case UI_SHOW_CHAT:
				if (!isShowChat) {
					if (!hasAddedInputLayout) {
						instance.addContentView(chatlayout, new LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.FILL_PARENT));
						hasAddedInputLayout = true;
					}
					// show, hide, then bring to front and show again
					chatlayout.bringToFront();
					chatlayout.setVisibility(View.VISIBLE);
					chatlayout.setVisibility(View.GONE);
					chatlayout.bringToFront();
					chatlayout.setVisibility(View.VISIBLE);
					// Unlike the input overlay, the chat overlay refills its title and text from
					// chatTitle and defaultInput each time it is shown.
					setChatDefault(chatTitle, defaultInput);
					isShowChat = true;
				}
				break;
			case UI_LOCATION_SETTING:
				Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
				// Opens the system location settings with request code 0.
				startActivityForResult(intent, 0);
				break;
			case UI_CAMERA:
				// Registers this activity as the avatar listener, so the avatar screen's result
				// arrives in onCompletion(int).
				GameAct.this
						.startActivity(new Intent(instance,
								AvatarGenLibActivity.class));
				AvatarGenLibActivity.setAvatarDoneListener(instance);
				break;
			case UI_UPDATE_USERHEAD:
				// Only raises a flag on GameRenderer.
				GameRenderer.changeUserHead = true;
				break;

			case UI_DCNLOGIN:
				LoginForDcn();
				break;

			case UI_ALIPAY_FOR_FEILIU:
				alipayForFeiliu(payInfo);
				break;

			case UI_LOGIN_FOR_UC:
				loginForUC();
				break;
			case UI_USER_FOR_UC:
				userForUC();
				break;
			case UI_PAY_FOR_UC:
				// The pay cases read fields that the caller sets before posting: chargeNum and
				// customInfo for UC, eif for Dorrevik.
				payUC(chargeNum, customInfo);
				break;
			case UI_PAY_FOR_DCN:
				payDCN(eif);
				break;
			}
		}
	}

	/**
	 * Runs on a Timer thread, so it posts UI_UPDATE_USERHEAD back to the main handler instead of
	 * touching state directly.
	 */
	class UserHead extends TimerTask {
		@Override
		public void run() {
			instance.mHandler.sendEmptyMessageDelayed(UI_UPDATE_USERHEAD, 0);
		}
	}

	@Override
	public void onCompletion(int code) {
		// Code 1 schedules a user-head refresh 2000 ms later on a new Timer; other codes are
		// ignored.
		switch (code) {
		case 1:
			Timer timer = new Timer();
			timer.schedule(new UserHead(), 2000);
			break;
		}
	}

	private String getUUID() {
		// Returns a device id cached in a hidden folder on external storage. On a first run it
		// creates an empty file, derives an id and writes it there. If reading fails, the id is
		// derived again and the file is overwritten.
		String uuidpath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/.galtatro/data/";
		String uuidname = "";
		File tmpFile = new File(uuidpath);
		if (!tmpFile.exists()) {
			tmpFile.mkdirs();
		}
		File ufile = new File(uuidpath + uuidname);
		if (ufile.exists()) {
			try {
				FileInputStream fis = new FileInputStream(ufile);
				DataInputStream dis = new DataInputStream(fis);
				// readUTF expects the length-prefixed form that writeUTF writes below. An empty
				// file makes it throw EOFException, an IOException, so control falls through and
				// the id is regenerated.
				String uniqueId = dis.readUTF();
				dis.close();
				fis.close();
				return uniqueId;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				ufile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		final TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		// Prefixing with "" turns a null result into the text "null", which still hashes, so a
		// missing device id or SIM serial does not stop the id from being built.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""
				+ android.provider.Settings.Secure.getString(
						getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
		// The high 64 bits are androidId.hashCode(); in the low 64 bits the device hash is shifted
		// up 32 bits and OR-ed with the serial hash. For example, device hash 1 and serial hash 2
		// give low bits 0x0000000100000002.
		java.util.UUID deviceUuid = new java.util.UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String uniqueId = deviceUuid.toString();
		Log.d("debug", "uuid=" + uniqueId);
		try {
			FileOutputStream fos = new FileOutputStream(ufile);
			DataOutputStream dos = new DataOutputStream(fos);
			dos.writeUTF(uniqueId);
			dos.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return uniqueId;

	}

	public void setChatDefault(String title, String defaultInput) {
		// Child 0 is the title label and child 1 the edit text, in the order initChatLayout adds
		// them, so that order must not change.
		if (chatlayout.getChildCount() > 1) {
			TextView tmpTitle = (TextView) chatlayout.getChildAt(0);
			tmpTitle.setText(title);
			TextView tmpInput = (TextView) chatlayout.getChildAt(1);
			tmpInput.setText(defaultInput);
		}
	}

	private void initInputLayout() {
		// Builds a full-screen overlay with a label, a single-line edit field and a row with
		// Cancel on the left and OK on the right. It is not attached here; the UI_SHOW_INPUT case
		// attaches it.
		inputlayout = new LinearLayout(instance);
		inputlayout.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// The alpha byte 0xe5 is 229 of 255, so the black backdrop is about 90 percent opaque.
		inputlayout.setBackgroundColor(0xe5000000);
		inputlayout.setOrientation(LinearLayout.VERTICAL);

		TextView label = new TextView(instance);
		label.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		label.setText(R.string.ui_input_label);
		label.setTextSize(30);
		inputlayout.addView(label);

		final EditText edittext = new EditText(instance);
		edittext.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		edittext.setSingleLine(true);
		edittext.setText("");
		inputlayout.addView(edittext);

		RelativeLayout inputlayout2 = new RelativeLayout(instance);
		inputlayout2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		Button btnCancel = new Button(instance);
		btnCancel.setText(R.string.ui_input_btncancel);
		btnCancel.setWidth(200);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputlayout.setVisibility(View.GONE);
				isShowInput = false;
				edittext.setText("");
			}
		});
		inputlayout2.addView(btnCancel, lp1);

		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		Button btnOK = new Button(instance);
		btnOK.setText(R.string.ui_input_btnok);
		btnOK.setWidth(200);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hands the text to the renderer through two static fields; isInputText tells it
				// that new text is waiting.
				GameRenderer.inputText = edittext.getText().toString();
				GameRenderer.isInputText = true;
				inputlayout.setVisibility(View.GONE);
				isShowInput = false;
				edittext.setText("");
			}
		});
		inputlayout2.addView(btnOK, lp2);

		inputlayout.addView(inputlayout2);
	}

	private void initChatLayout() {
		// Same shape as the input overlay, plus a middle button that clears the text and a
		// scrolling grid of emoticon buttons. OK routes the text to GameRenderer.instance, and
		// Cancel tells it through setChatCancel.
		chatlayout = new LinearLayout(instance);
		chatlayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		chatlayout.setBackgroundColor(0xe5000000);
		chatlayout.setOrientation(LinearLayout.VERTICAL);

		final TextView label = new TextView(instance);
		label.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		label.setText(R.string.ui_input_label);
		label.setTextSize(30);
		chatlayout.addView(label);

		final EditText edittext = new EditText(instance);
		edittext.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		edittext.setSingleLine(true);
		edittext.setText("");
		chatlayout.addView(edittext);

		RelativeLayout inputlayout2 = new RelativeLayout(instance);
		inputlayout2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		Button btnCancel = new Button(instance);
		btnCancel.setText(R.string.ui_input_btncancel);
		btnCancel.setWidth(200);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chatlayout.setVisibility(View.GONE);
				isShowChat = false;
				// Unlike the input overlay, Cancel keeps the typed text, so it is still there the
				// next time the overlay is shown unless setChatDefault replaces it.
				GameRenderer.instance.setChatCancel();
			}
		});
		inputlayout2.addView(btnCancel, lp1);

		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);

		Button btnEmo = new Button(instance);
		btnEmo.setText("");
		btnEmo.setWidth(200);
		btnEmo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 edittext.setText("");
			}
		});
		inputlayout2.addView(btnEmo, lp3);

		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		Button btnOK = new Button(instance);
		btnOK.setText(R.string.ui_input_btnok);
		btnOK.setWidth(200);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// a leave-message edit returns the text instead of sending it as chat
				if ("leaveMessage".equals(defaultInput)) {
					GameRenderer.instance.setEditResult(edittext.getText()
							.toString());
				} else {
					GameRenderer.instance.sendChatMsg(edittext.getText()
							.toString());
				}
				chatlayout.setVisibility(View.GONE);
				isShowChat = false;
				edittext.setText("");
			}
		});
		inputlayout2.addView(btnOK, lp2);
		chatlayout.addView(inputlayout2);
		RelativeLayout inputlayout3 = new RelativeLayout(instance);
		inputlayout3.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		HorizontalScrollView sv = new HorizontalScrollView(instance);
		TableLayout tl = new TableLayout(instance);
		// Two rows of seven give curid 0 to 13. For example, y=1 and x=2 gives 9, which shows
		// emoButton[9] and appends [GIF10]. The check against 13 keeps the index inside the
		// 14-entry array if the grid grows.
		for (int y = 0; y < 2; ++y) {
			TableRow tr = new TableRow(instance);
			for (int x = 0; x < 7; ++x) {
				final int curid = y * 7 + x;
				if(curid > 13){
					break;
				}
				ImageButton ibtn = new ImageButton(instance);
				ibtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						edittext.append("[GIF" + (curid + 1) + "]");
					}
				});
				ibtn.setImageResource(emoButton[curid]);
				ibtn.setBackgroundColor(Color.TRANSPARENT);
				tr.addView(ibtn);
			}
			tl.addView(tr);
		}

		sv.addView(tl, lp3);
		inputlayout3.addView(sv, lp4);
		chatlayout.addView(inputlayout3);
	}

	public Location getLocation(Context context) {
		// 获取地理位置管理器
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		getProvider();
		openGPS();
		if (provider != null) {
			// 获取最后一次地址信息
			location = locationManager.getLastKnownLocation(provider);
			updateWithNewLocation(location);
			// 注册监听函数
			locationManager.requestLocationUpdates(provider, 2000, 10,
					locationListener);
		} else {
			new Thread(this).start();
		}
		return location;
	}

	private void openGPS() {
		if (!locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
		}
	}

	private void getProvider() {
		// Preference order is network, then passive, then GPS. If none is enabled, provider keeps
		// its previous value, which is null at start.
		if (locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		} else if (locationManager
				.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
			provider = LocationManager.PASSIVE_PROVIDER;
		} else if (locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
		}
	}

	private void updateWithNewLocation(Location location) {
		// A null fix clears isEnableLocation, so the polling loop in run() keeps going.
		if (location != null) {
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			isEnableLocation = true;
			Latitude = String.format("", lat);
			Longitude = String.format("", lng);
		} else {
			isEnableLocation = false;
			Latitude = "0.00";
			Longitude = "0.00";
		}
	}

	/**
	 * Disabling a provider clears the published coordinates. Enabling it or a status change
	 * re-reads the last fix and registers this listener again.
	 */
	private final LocationListener locationListener = new LocationListener() {

		public void onLocationChanged(Location location) {

			updateWithNewLocation(location);

		}

		public void onProviderDisabled(String provider) {
			updateWithNewLocation(null);
		}

		public void onProviderEnabled(String provider) {
			if (provider != null) {
				location = locationManager.getLastKnownLocation(provider);
				updateWithNewLocation(location);
				// 注册监听函数
				locationManager.requestLocationUpdates(provider, 2000, 10,
						locationListener);
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			if (provider != null) {
				location = locationManager.getLastKnownLocation(provider);
				updateWithNewLocation(location);
				// 注册监听函数
				locationManager.requestLocationUpdates(provider, 2000, 10,
						locationListener);
			}
		}

	};

	/**
	 * Receives the secure-pay result as a String in msg.obj with what 1, the code that
	 * alipayForFeiliu passes to pay(). A non-String obj throws ClassCastException, which the outer
	 * catch swallows.
	 */
	private Handler alipayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				switch (msg.what) {
				case 1:
					closeProgress();
					BaseHelper.log("alipay", strRet);
					try {
						// Takes the status between "resultStatus={" and "};memo=". For
						// "resultStatus={9000};memo=x" the start is 0 + 14 and the end is 18, so
						// the status is "9000". If the memo marker is missing, substring throws
						// and the catch shows the raw string.
						String tradeStatus = "resultStatus={";
						int statusStart = strRet.indexOf("resultStatus=");
						statusStart += tradeStatus.length();
						int statusEnd = strRet.indexOf("};memo=");
						tradeStatus = strRet.substring(statusStart, statusEnd);
						ResultChecker resultChecker = new ResultChecker(strRet);
						// A failed signature check wins over any status. Otherwise "9000" picks
						// the first dialog and every other status the second.
						int retVal = resultChecker.checkSign();
						if (retVal == ResultChecker.RESULT_CHECK_SIGN_FAILED) {
							BaseHelper.showDialog(
									instance,
									"",
									getResources().getString(
											R.string.check_sign_failed),
									android.R.drawable.ic_dialog_alert);
						} else if (tradeStatus.equals("9000")) {
							BaseHelper
									.showDialog(
											instance,
											"",
											"",
											R.drawable.infoicon);

						} else {
							BaseHelper
									.showDialog(
											instance,
											"",
											"",
											R.drawable.infoicon);
						}
					} catch (Exception e) {
						e.printStackTrace();
						BaseHelper.showDialog(instance, "", strRet,
								R.drawable.infoicon);
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void alipayForFeiliu(String payInfo) {

		// check to see if the MobileSecurePay is already installed.
		// 检测安全支付服务是否安装
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
		// Returns without paying if the secure pay service is not installed.
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		if (!isMobile_spExist)
			return;
		// start pay for this order.
		if ("".equals(payInfo)) {
			BaseHelper.showDialog(instance, "", "", R.drawable.infoicon);
		} else {
			MobileSecurePayer msp = new MobileSecurePayer();
			// The result comes back through alipayHandler as message 1. Only a request that
			// started replaces any open progress dialog with a new one, which that handler closes.
			boolean bRet = msp.pay(payInfo, alipayHandler, 1,
					this);
			if (bRet) {
				closeProgress();
				mProgress = BaseHelper.showProgress(this, null, "", false, true);
			}
		}
	}

	void closeProgress() {
		// Safe to call repeatedly: the field is nulled after dismiss, and later calls do nothing.
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void LoginForDcn() {
		// Cleared before the dialog opens and set again only on success. isDcnLogin gates payDCN
		// and logoutForDcn.
		isDcnLogin = false;
		String MERCHANTID = "335";
		Dorrevik dorrevik = new Dorrevik(MERCHANTID, "");
		dorrevik.openLoginDialog(instance, 0, "",
				new CallbackListener() {
					@Override
					public void onLoginError(DorrevikError error) {
						int errCode = error.getErrorCode();
						String errMsg = error.getErrorMessage();
						Util.alert(instance, "\ufffd\ufffd\u00bd\u02a7\ufffd\ufffd:" + errCode + "|" + errMsg);
					}

					@Override
					public void onLoginSuccess(Bundle bundle) {
						// The dj_mid value becomes dcnUserName, which payDCN later sends as the
						// user field. The token goes to the renderer.
						dcnUserName = bundle.getString("dj_mid");
						String token = bundle.getString("dj_token");
						isDcnLogin = true;
						GameRenderer.instance.setChannelUserName(dcnUserName);
						GameRenderer.instance.OnMotionOver();
						GameRenderer.instance.setDlToken(token);
					}
				});
	}

	private void logoutForDcn() {
		// Skipped when nobody is logged in. A failed logout leaves isDcnLogin set.
		if (isDcnLogin) {
			String MERCHANTID = "335";
			Dorrevik dorrevik = new Dorrevik(MERCHANTID, "");
			dorrevik.logout(instance, new CallbackListener() {
				@Override
				public void onLogoutError(DorrevikError error) {
					int errCode = error.getErrorCode();
					String errMsg = error.getErrorMessage();
					Util.alert(instance, "\ufffd\u01f3\ufffd\u02a7\ufffd\ufffd:" + errCode + "|" + errMsg);
				}

				@Override
				public void onLogoutSuccess() {
					isDcnLogin = false;
				}
			});
		}
	}

	private void loginForUC() {
		// Shows the renderer's loading indicator. Each failure path below (init failure,
		// null-listener exception, login exit with code -600 before success) closes it again;
		// success leaves closing it to the renderer.
		GameRenderer.instance.ShowHttpLoading();
		isUcLogin = false;
		GameParamInfo gpi = new GameParamInfo();
		gpi.setCpId(21378);
		gpi.setGameId(500076);
		gpi.setServerId(1387);
		try {
			UCGameSDK.defaultSDK().initSDK(instance, UCLogLevel.ERROR, false,
					gpi, new UCCallbackListener<String>() {
						public void callback(int code, String msg) {
							System.out.println("msg:" + msg);
							switch (code) {
							// Login may only start after init reports code 0, so it is nested
							// inside the init callback.
							case 0: // 初始化成功后登录
								try {
									UCGameSDK.defaultSDK().login(instance,
											new UCCallbackListener<String>() {

												public void callback(int code,
														String msg) {
													if (code == 0) {
														isUcLogin = true;
														String ucSid = UCGameSDK
																.defaultSDK()
																.getSid();

														GameRenderer.instance
																.OnMotionOver();
														GameRenderer.instance
																.setUcSid(ucSid);
													}
													if (code == -600) {
														Log.v("exit:",
																"exitUCLogin-exitUCLogin-exitUCLogin");

														if (!isUcLogin) {
															GameRenderer.instance
																	.CloseHttpLoading();
														}
													}
												}
											});
								} catch (UCCallbackListenerNullException e) {
									GameRenderer.instance.CloseHttpLoading();
								}
								break;
							default: // init failed
								GameRenderer.instance.CloseHttpLoading();
								break;
							}
						}
					});
		} catch (UCCallbackListenerNullException e1) {
			GameRenderer.instance.CloseHttpLoading();
		}
	}

	private void payUC(int chargeNum, String customInfo) {
		String Result = "";
		String OrderId = "";
		try {
			// customInfo must hold two lines of "key:value". For "r:1000\nid:A17", Result is
			// "1000" and OrderId is "A17". A missing line or colon throws, the catch swallows it
			// and Result stays empty, so no payment starts.
			String[] arrStr = customInfo.split("\n");
			Result = arrStr[0].split(":")[1];
			OrderId = arrStr[1].split(":")[1];
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Pays only after a UC login in this session and when the server result is "1000". The
		// order id travels as the payment's custom info.
		if (isUcLogin && Result.equals("1000")) {
			GameRenderer.instance.ShowHttpLoading();
			PaymentInfo pInfo = new PaymentInfo();
			pInfo.setAllowContinuousPay(false);
			pInfo.setCustomInfo(OrderId);
			pInfo.setAmount(chargeNum);

			try {
                UCGameSDK.defaultSDK().pay(instance, pInfo,
									new UCCallbackListener<OrderInfo>() {

										public void callback(int statusCode,
												OrderInfo orderInfo) {
											if (statusCode == 0) {
												if (orderInfo != null) {
													orderInfo.getOrderId();
													orderInfo.getOrderAmount();
													orderInfo.getPayWay();
													orderInfo.getPayWayName();
												}
												Log.v("SUCCESS:",
														"SUCCESS-SUCCESS-SUCCESS");
											}
											// Status -500 is the only case here that closes the
											// loading indicator.
											if (statusCode == -500) {

												Log.v("exit:",
														"exitUCPay-exitUCPay-exitUCPay");
												
												GameRenderer.instance
														.CloseHttpLoading();
											}
										}
									});
			} catch (UCCallbackListenerNullException e1) {
			}
		}
	}

	private void payDCN(String eif) {
		String Result = "";
		String OrderId = "";
		try {
			// Same two-line "key:value" parsing as payUC, applied to eif.
			String[] arrStr = eif.split("\n");
			Result = arrStr[0].split(":")[1];
			OrderId = arrStr[1].split(":")[1];
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Requires a Dorrevik login; the logged-in user name and the parsed order id go into the
		// signed parameter string.
		if (isDcnLogin && Result.equals("1000")) {
			String backUrl = "djconnect://payment";
			String uif = dcnUserName;

			String parameterString = genPaymentParameterString(backUrl, uif,
					OrderId);
			String merchantId = "335";
			Dorrevik dorrevik = new Dorrevik(merchantId, "");
			dorrevik.openPaymentDialog(instance, parameterString,
					new CallbackListener() {
						@Override
						public void onError(Error error) {
							Util.alert(instance, ""
									+ error.getMessage());
						}

						@Override
						public void onPaymentBack() {
							Util.alert(instance, "");
						}
					});

		}
	}

	private String genPaymentParameterString(String backUrl, String uif,
			String orderId) {
		// Builds the same field sequence twice: once with uif, eif and backUrl URL-encoded for
		// sending, and once raw for signing. Both share one timestamp, and the signature is the
		// lowercase MD5 of the raw string plus "&merchantkey=" and the key.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("");
		String merchantKey = "";
		String merchantId = "349";
		String gameId = "1";
		String serverId = "1";
		String utp = "0";
		String eif = orderId;
		String timestamp = simpleDateFormat.format(new Date());
		String encodeParameter = "mid=" + merchantId + "" + gameId + "" + serverId + ""
				+ URLEncoder.encode(uif) + "" + utp + ""
				+ URLEncoder.encode(eif) + "&bakurl=" + URLEncoder.encode(backUrl) + "&timestamp="
				+ timestamp;
		String parameter = "mid=" + merchantId + "" + gameId + "" + serverId + "" + uif + ""
				+ utp + "" + eif + "&bakurl=" + backUrl + "&timestamp="
				+ timestamp;
		
		// The raw and encoded strings must keep the same field order, or the appended verstring
		// will not match the sent parameters.
		String verString = Util.md5(parameter + "&merchantkey=" + merchantKey).toLowerCase();
		
		return encodeParameter + "&verstring=" + verString;
	}

	private void userForUC() {
		try {
			// Opens the UC user center. The callback ignores the result, and a null-listener
			// exception is swallowed.
			UCGameSDK.defaultSDK().enterUserCenter(getApplicationContext(),
					new UCCallbackListener<String>() {
						public void callback(int statusCode,
								String dumpdata) {

						}
					});
		} catch (UCCallbackListenerNullException e1) {
		}
	}

	// polls for a location provider until a location is known
	@Override
	public void run() {
		// requestLocationUpdates needs a Looper on the calling thread, so one is prepared here.
		// Callbacks queued to it run only once Looper.loop starts after the loop exits. Each pass
		// either re-reads the provider's last fix and re-registers, or looks for a provider again,
		// then sleeps 2000 ms.
		Looper.prepare();
		while (!isEnableLocation) {
			if (provider != null) {
				location = locationManager.getLastKnownLocation(provider);
				updateWithNewLocation(location);
				locationManager.requestLocationUpdates(provider, 2000, 10,
						locationListener);
			} else {
				getProvider();
				openGPS();
			}
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Looper.loop();
	}
}
