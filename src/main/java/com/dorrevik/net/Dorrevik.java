package com.dorrevik.net;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrevik.error.DorrevikError;
import com.dorrevik.util.Notifier;
import com.dorrevik.util.Util;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Dorrevik {
	
public static final String DIALOG_BASE_URL ="https://connect.d.cn/open";
	
public static final String MEMBER_LOGIN_URL = DIALOG_BASE_URL + "/login.html";

public static final String MEMBER_CENTER_URL = DIALOG_BASE_URL + "/space.html";

public static final String PAYMENT_URL = "https://zf.d.cn/189pay2/wap2paylist.do";

public static final String MEMBER_LOGOUT_URL = DIALOG_BASE_URL + "/member/logout";

public static final String MEMBER_INFO_URL = DIALOG_BASE_URL + "/member/info";

/**
 * Custom-scheme targets the pages redirect to when a flow ends; DJWebViewClient matches them by
 * prefix.
 */
public static final String LOGIN_REDIRECT_URI = "djconnect://login";

public static final String MEMBER_CENTER_REDIRECT_URI = "djconnect://member_center";

public static final String PAYMENT_REDIRECT_URI = "djconnect://payment";

public static final String SMS_REDIRECT_URI = "djconnect://sms";

/**
 * Prefix on every key this class writes to or reads from shared preferences.
 */
public static final String DJ_PREFIX_STR = "dj_";

public static final String PLATFORM = "android";


	/**
	 * Sent as the app_id parameter.
	 */
	private String appId;
	/**
	 * Never sent itself; it is only mixed into the md5 signature.
	 */
	private String appKey;
	
	public Dorrevik(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}
	
	/**
	 * 打开登录窗口
	 */
	public void openLoginDialog(Context context, Integer serverId,String state,final CallbackListener listener) {
		// A null serverId fails when it is unboxed for putInt, and a null state makes
		// URLEncoder.encode throw, so both end in onError without opening a dialog.
		try {
			Bundle bundle = new Bundle();
			bundle.putString( "app_id", appId);
			bundle.putString( "redirect_uri", LOGIN_REDIRECT_URI);
			bundle.putString("state" ,URLEncoder.encode(state));
			bundle.putInt("server_id", serverId);			
			bundle.putString("platform", PLATFORM);
			dialog(context, MEMBER_LOGIN_URL, bundle, listener);
		}catch(Exception e) {
			listener.onError(new Error(e.getMessage()));
		}
	}
	
	/**
	 * 打开用户中心窗口
	 */
	public void openMemberCenterDialog(Context context,final CallbackListener listener) {
		try {
			// Reads the values dealLoginCallback saved under dj_mid and dj_token.
			String mid = Util.getValueFromSharedPreferencesSave(DJ_PREFIX_STR + "mid", context);
			String token = Util.getValueFromSharedPreferencesSave(DJ_PREFIX_STR +"token", context);
			
			// The signature is the md5 of token, a pipe, then appKey; for example, token abc with
			// key k hashes the string "abc|k".
			String sig = Util.md5(token + "|" + appKey);
			Bundle bundle = new Bundle();
			bundle.putString( "app_id", appId);
			bundle.putString( "mid", mid);
			bundle.putString( "redirect_uri", MEMBER_CENTER_REDIRECT_URI);
			
			bundle.putString("token", token);
			bundle.putString("sig", sig);
			bundle.putString("platform", PLATFORM);
			dialog(context, MEMBER_CENTER_URL, bundle, listener);
		}catch(Exception e) {
			listener.onError(new Error(e.getMessage()));
		}
	}
	
	/**
	 * 打开充值窗口
	 */
	public void openPaymentDialog(Context context,String paramString,final CallbackListener listener) {
		try {
			// paramString is appended exactly as given, and the empty Bundle stops dialog() from
			// appending a second "?".
			String url = PAYMENT_URL+"?"+paramString;
			Bundle bundle = new Bundle();
			dialog(context, url, bundle, listener);
		}catch(Exception e) {
			listener.onError(new Error(e.getMessage()));
		}
	}
	
	
	/**
	 * 用户中心注销功能
	 */
	public void logout(Context context,final CallbackListener listener) {
		try {
			String mid = Util.getValueFromSharedPreferencesSave(DJ_PREFIX_STR +"mid", context);
			String token = Util.getValueFromSharedPreferencesSave(DJ_PREFIX_STR +"token", context);
			
			String sig = Util.md5(token + "|" + appKey);
			Bundle parameters =new Bundle();
			parameters.putString( "app_id", appId);
			parameters.putString( "mid", mid);
			parameters.putString( "sig", sig);
			parameters.putString( "token", token);
			// The reply must be JSON with error_code, where "0" means success. Any other code must
			// parse as an int and come with error_msg; otherwise the exception goes to onError.
			String res =  Util.openUrl(MEMBER_LOGOUT_URL,"get", parameters);
			JSONObject jsonObj = new JSONObject(res);
			String code = jsonObj.getString("error_code");
			if("0".equalsIgnoreCase(code)) {
				listener.onLogoutSuccess();
			}else {
				String errorMsg = jsonObj.getString("error_msg");
				listener.onLogoutError(new DorrevikError(Integer.parseInt(code), errorMsg));
			}
			// This runs after both the success and the error branch, so the stored session and
			// profile keys are overwritten either way. An exception thrown earlier skips it and
			// leaves them as they were.
			Bundle bundle = new Bundle();
			bundle.putString(DJ_PREFIX_STR + "token", "");
			bundle.putString(DJ_PREFIX_STR + "mid", "");
			bundle.putString(DJ_PREFIX_STR + "username", "");
			bundle.putString(DJ_PREFIX_STR + "nickname", "");
			bundle.putString(DJ_PREFIX_STR + "gender", "");
			bundle.putString(DJ_PREFIX_STR + "level", "");
			bundle.putString(DJ_PREFIX_STR + "avatarUrl", "");
			bundle.putString(DJ_PREFIX_STR + "createdDate", "");
			Util.sharedPreferencesSave(bundle, context);
		 } catch (Exception e) {
			 listener.onError(new Error(e.getMessage()));
		 }
	}
	
	/**
	 * 获取用户基本信息
	 */
	public void getInfo(Context context,final CallbackListener listener) {
		try {
			String mid = Util.getValueFromSharedPreferencesSave(DJ_PREFIX_STR + "mid", context);
			String token = Util.getValueFromSharedPreferencesSave(DJ_PREFIX_STR + "token", context);
			
			String sig = Util.md5(token + "|" + appKey);
			Bundle parameters =new Bundle();
			parameters.putString( "app_id", appId);
			parameters.putString( "mid", mid);
			parameters.putString( "sig", sig);
			parameters.putString( "token", token);
			String res =  Util.openUrl(MEMBER_INFO_URL,"get", parameters);
			// Unlike logout, a null or blank body is reported as onError("empty response") before
			// any JSON parsing.
			if(res != null && res.trim().length() > 0) {
				JSONObject jsonObj = new JSONObject(res);
				String code = jsonObj.getString("error_code");
				if("0".equalsIgnoreCase(code)) {
					// getString throws if any of these fields is missing, so a partial reply goes
					// to onError and nothing is saved.
					String memberId = jsonObj.getString("memberId");
					
					String nickname = jsonObj.getString("nickname");
					String gender = jsonObj.getString("gender");
					String username = jsonObj.getString("username");
					String level = jsonObj.getString("level");
					String avatarUrl = jsonObj.getString("avatar_url");
					String createdDate = jsonObj.getString("created_date");
					// The same bundle is saved and then passed to onInfoSuccess, so listeners read
					// the dj_-prefixed keys; note that memberId is stored as dj_mid.
					Bundle bundle = new Bundle();
					bundle.putString(DJ_PREFIX_STR + "mid", memberId);
					bundle.putString(DJ_PREFIX_STR + "username", username);
					bundle.putString(DJ_PREFIX_STR + "nickname", nickname);
					bundle.putString(DJ_PREFIX_STR + "gender", gender);
					bundle.putString(DJ_PREFIX_STR + "level", level);
					bundle.putString(DJ_PREFIX_STR + "avatarUrl", avatarUrl);
					bundle.putString(DJ_PREFIX_STR + "createdDate", createdDate);
					Util.sharedPreferencesSave(bundle, context);
					listener.onInfoSuccess(bundle);
				}else {
					String errorMsg = jsonObj.getString("error_msg");
					listener.onInfoError(new DorrevikError(Integer.parseInt(code), errorMsg));
				}
			}else {
				listener.onError(new Error("empty response"));
			}
			
		 } catch (Exception e) {
			 listener.onError(new Error(e.getMessage()));
		 }
	}
	
	/**
	 * Builds the final URL, for example MEMBER_LOGIN_URL followed by "?" and the encoded app_id,
	 * redirect_uri, state, server_id and platform pairs. Without the INTERNET permission, only an
	 * alert appears and the listener is never called.
	 */
	private void dialog(Context context, String actionUrl,Bundle parameters, final CallbackListener listener) {
		if(parameters.size() > 0) {
			actionUrl += "?" + Util.encodeUrl(parameters);
		}
		
		if(context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
			Util.alert(context, "Application requires permission to access the Internet");
		}else {
			DjDialog dialog = new DjDialog(context, actionUrl);
			// The client holds the dialog so a callback can dismiss it. It is attached before
			// show(), which is what makes onCreate hand it to the web view.
			dialog.setWebViewClient(new DJWebViewClient(listener, dialog));
			dialog.show();
		}
	}
	
	/**
	 * Created once for each dialog. It holds the listener, the dialog to close when a redirect URI
	 * arrives, and a loading indicator shown between page start and page finish.
	 */
	private class DJWebViewClient extends WebViewClient {
		private CallbackListener listener;
		private Dialog dialog;
		private ProgressDialog progressDialog;
		
		 public DJWebViewClient(final CallbackListener listener, final Dialog dialog) {
			 this.listener = listener;
			 this.dialog = dialog;
			 progressDialog = new ProgressDialog(dialog.getContext());
			 progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
             progressDialog.setCanceledOnTouchOutside(false);
             progressDialog.setMessage("加载中...");

		 }
		 
		 /**
		  * Each redirect URI goes to its handler, and every other URL is loaded into the same
		  * view. The result is always true, because each handler returns true and the else branch
		  * keeps the initial true after loading the URL itself.
		  */
		 public boolean shouldOverrideUrlLoading(WebView view, String url) {
			 super.shouldOverrideUrlLoading(view, url);
			 Context context = view.getContext();
			 boolean result = true;
			 if (url.startsWith(LOGIN_REDIRECT_URI)) {
				result = dealLoginCallback(context, url);
			 }else if ( url.startsWith(MEMBER_CENTER_REDIRECT_URI)) {
				result = dealMemberCenterCallback(context, url);
			 }else if ( url.startsWith(SMS_REDIRECT_URI)) {
				result = dealSMSRequest(context, url);
			 }else if ( url.startsWith(PAYMENT_REDIRECT_URI)) {
				result =  dealPaymentCallback(context, url);
			 }else {
				view.loadUrl(url);
			 }
			 return result;
		 }
		 
		 private boolean dealLoginCallback(Context context,String url) {
			 // the callback url carries the login token, so it is not logged
			 Log.d("dealLoginCallback", "login callback received");
			 // A missing error_code counts as success, the same as "0".
			 Bundle values = Util.parseUrl(url);
			 String errorCode = values.getString("error_code");
			 if (errorCode == null || "0".equals(errorCode)) {
				 String nickname = values.getString("nickname");
				 String username = values.getString("username");
				 Bundle bundle = new Bundle();
				 bundle.putString(Dorrevik.DJ_PREFIX_STR + "token", values.getString("token"));
				 bundle.putString(Dorrevik.DJ_PREFIX_STR + "mid", values.getString("mid"));
				 bundle.putString(Dorrevik.DJ_PREFIX_STR + "nickname", nickname);
				 bundle.putString(Dorrevik.DJ_PREFIX_STR + "username", username);				 
				 // Only token, mid, nickname and username are persisted. state is added after the
				 // save, so it reaches onLoginSuccess but is not stored.
				 Util.sharedPreferencesSave(bundle, context);
				 
				 bundle.putString(Dorrevik.DJ_PREFIX_STR + "state", values.getString("state"));
				 
				 // Uses the nickname when it is non-empty, otherwise the username; for example, an
				 // empty nickname with username u1 gives "u1，欢迎您！".
				 String notifyTitle = username + "，欢迎您！";				 
				 if (nickname != null && nickname.length() > 0){
					 notifyTitle = nickname + "，欢迎您！";
				 }
				 Notifier notifier = new Notifier(context);
				 notifier.notify(notifyTitle, notifyTitle);
				 listener.onLoginSuccess(bundle);
			 } else {
				 // error_msg arrives URL-encoded and is decoded here; a non-numeric error_code
				 // makes parseInt throw NumberFormatException.
				 String errorMsg = URLDecoder.decode(values.getString("error_msg"));
				 listener.onLoginError(new DorrevikError(Integer.parseInt(errorCode), errorMsg));
			 }
			 // Runs after both outcomes, so the dialog closes once the listener has been called.
			 dialog.dismiss();
			 
			 return true;
		 }
		 
		 private boolean dealMemberCenterCallback(Context context, String url) {
			 Log.d("dealMemberCenterCallback", url);
			 Bundle values = Util.parseUrl(url);
			 String errorCode = values.getString("error_code");
			 if (errorCode == null || "0".equals(errorCode)) {
				 listener.onMemberCenterBack();
			 } else {
				 String errorMsg = URLDecoder.decode(values.getString("error_msg"));
				 listener.onMemberCenterError(new DorrevikError(Integer.parseInt(errorCode), errorMsg));
			 }
			 dialog.dismiss();
			 return true;
		 }
		 
		 /**
		  * Unlike the other handlers, this leaves the dialog open and calls no listener method.
		  */
		 private boolean dealSMSRequest(Context context, String url) {
			 Log.d("dealSMSRequest", url);
			 Bundle values = Util.parseUrl(url);
			 String num = values.getString("num");
			 String body = values.getString("body");
			 TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			 int phoneType = telephonyManager.getPhoneType();
			 // A device with no phone radio gets an alert instead. Otherwise an ACTION_SENDTO
			 // intent to smsto:num opens with body prefilled in sms_body.
			 if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				 Util.alert(context, "抱歉，无法打开短信界面");
			 } else {
				 Uri uri = Uri.parse("smsto:" + num);
				 Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				 it.putExtra("sms_body", body);
				 context.startActivity(it);
			}
			return true;
		 }
		 
		 private boolean dealPaymentCallback(Context context,String url) {
			 Log.d("dealPaymentCallback", url);
			 Bundle values = Util.parseUrl(url);
			 String errorCode = values.getString("error_code");
			 if (errorCode == null || "0".equals(errorCode)) {
				 listener.onPaymentBack();
			 } else {
				 String errorMsg = URLDecoder.decode(values.getString("error_msg"));
				 listener.onMemberCenterError(new DorrevikError(Integer.parseInt(errorCode), errorMsg));
			 }
			 dialog.dismiss();
			 return true;
		 }
		 @Override
		 public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			 super.onReceivedError(view, errorCode, description, failingUrl);
			 // Any load error ends the flow: the listener receives this formatted message and the
			 // dialog closes.
			 String msg = "[description:" + description + "] [errorCode:" + errorCode + "] [failingUrl:" + failingUrl + "]";
			 Log.d("onReceivedError", msg);
			 listener.onError(new Error(msg));
			 dialog.dismiss();
		 }
		 
		 @Override
		 public void onPageStarted(WebView view, String url, Bitmap favicon) {
			 super.onPageStarted(view, url, favicon);
			 // Shown at every page start, including URLs this client loads itself from
			 // shouldOverrideUrlLoading.
			 progressDialog.show();
		 }
		 
		 @Override
		 public void onPageFinished(WebView view, String url) {
			 super.onPageFinished(view, url);
			 progressDialog.dismiss();
			 // Flushes cookies from the finished page to storage. getInstance throws
			 // IllegalStateException unless CookieSyncManager.createInstance has already run in
			 // this process.
			 CookieSyncManager.getInstance().sync();
		}
	 }
}
