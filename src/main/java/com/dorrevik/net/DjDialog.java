/*
 * Shows a dialog with a title row above a WebView that loads one URL given at construction.
 * onCreate builds a vertical LinearLayout and adds the title row before the web view, so the title
 * sits on top. setUpWebView hands the web view whatever client the field holds during onCreate, so
 * setWebViewClient must be called before the dialog is first shown; later calls only change the
 * field. The page's title fills the title row, and the back key walks web history before closing
 * the dialog.
 */
package com.dorrevik.net;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.util.Util;

public class DjDialog extends Dialog {

	/**
	 * Loaded once in setUpWebView; its scheme also decides whether the JavaScript bridge is
	 * installed.
	 */
	private String url;
	private LinearLayout mContent;
	private WebView webView;
	private WebViewClient webViewClient;
	private RelativeLayout dialogTitle;
	private TextView titleView;
	/**
	 * Shared by the bridge's showTip and hideTip, which both touch it on the UI thread: showTip
	 * assigns a new dialog and hideTip dismisses it and sets the field to null.
	 */
	private ProgressDialog progressDialog;
	/**
	 * One shared match-parent params object, applied to the web view.
	 */
	private static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
	            ViewGroup.LayoutParams.FILL_PARENT,
	            ViewGroup.LayoutParams.FILL_PARENT);
	
	
	public DjDialog(Context context, String url,WebViewClient webViewClient) {
		super(context);
		this.url = url;
		this.webViewClient = webViewClient;
	}
	/**
	 * Leaves webViewClient unset, so setWebViewClient has to run before the dialog is shown.
	 */
	public DjDialog(Context context, String url) {
		super(context);
		this.url = url;
	}
	public void setWebViewClient(WebViewClient webViewClient) {
		this.webViewClient = webViewClient;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	        // Must come before addContentView below, because a window rejects feature requests
	        // once content has been added.
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        this.getWindow().setFormat(PixelFormat.TRANSLUCENT); 
	        mContent = new LinearLayout(this.getContext());
	        mContent.setOrientation(LinearLayout.VERTICAL);
	        // Order matters: the title is added to the vertical layout first so it stays above the
	        // web view.
	        this.setUpTitle();
	        this.setUpWebView();
	        this.getContext().setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	        this.addContentView(mContent, new FrameLayout.LayoutParams(
	                ViewGroup.LayoutParams.FILL_PARENT,
	                ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	private void setUpWebView() {
		webView = new WebView(this.getContext());
		webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setLayoutParams(FILL);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setSavePassword(false);
        // Alerts go through Util.alert and are confirmed at once, so the page's script resumes
        // immediately; returning true tells the WebView the alert is handled and suppresses its
        // default dialog.
        webView.setWebChromeClient(new WebChromeClient(){
        	 @Override  
             public boolean onJsAlert(WebView view, String url, String message, JsResult result) {  
                 Util.alert(view.getContext(), message);
                 result.confirm();  
                 return true;
             }
        	@Override
        	 public void onReceivedTitle(WebView view, String title) {
        		 
        		// titleView is created by setUpTitle, which onCreate runs before setUpWebView.
        		if(titleView != null) {
        			titleView.setText(title);
        		}
        		
        	}
       
    
        });
        webView.setWebViewClient(this.webViewClient);
        webView.requestFocus();
        // the bridge is added only when the dialog opens an https page
        if (url.startsWith("https://")) {
        	webView.addJavascriptInterface(new AndroidBridge(), "android");
        }
        webView.loadUrl(url); 
        WebSettings ws = webView.getSettings();
        ws.setAllowFileAccess(true);
        ws.setJavaScriptEnabled(true);
        ws.setBuiltInZoomControls(false);
        // Enable HTML5 support
        ws.setDomStorageEnabled(true);
        ws.setCacheMode( WebSettings.LOAD_DEFAULT );
        mContent.addView(webView);
	}
	 private void setUpTitle() {
		  dialogTitle = new RelativeLayout(this.getContext());
		  RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(
				  RelativeLayout.LayoutParams.WRAP_CONTENT, 
				  RelativeLayout.LayoutParams.WRAP_CONTENT);
		  // The close button is pinned to the right edge, while the title is centred across the
		  // whole row.
		  closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);		
		  RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
				  RelativeLayout.LayoutParams.WRAP_CONTENT, 
				  RelativeLayout.LayoutParams.WRAP_CONTENT);
		  titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		  titleView = new TextView(this.getContext());
		  titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP , 20);
		  titleView.getPaint().setFakeBoldText(true);
		  titleView.setLayoutParams(titleLayoutParams);
		  TextView close = new TextView(this.getContext());
		  close.setText("X");
		  close.setTextSize(TypedValue.COMPLEX_UNIT_SP ,25);
		  close.setLayoutParams(closeLayoutParams);
		  close.setClickable(true);
		  close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DjDialog.this.dismiss();
			}
		});
		 dialogTitle.addView(titleView);
		 dialogTitle.addView(close);
		 dialogTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Padding is in pixels: 3 above and below, and 10 on the right so the X keeps clear of the
		// edge.
		dialogTitle.setPadding(0, 3, 10 ,3);
        mContent.addView(dialogTitle);
	 }
	 @Override  
	 public boolean onKeyDown(int keyCode, KeyEvent event) {   
	    	// Only the first back-key event is consumed: it steps back in web history when there
	    	// is any, otherwise closes the dialog. Repeats from a held back key and every other
	    	// key go to Dialog's own handling.
	    	boolean flag = true;
	    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
            	if(webView.canGoBack()){
            		webView.goBack();  
            	}else{
            		this.dismiss(); 
            	}      
	         } else {
	        	 flag =  super.onKeyDown(keyCode, event);
	          }
	    	return flag;

	  }
	 
	 
	 /** Called by the page on a background thread: dialogs and the web view are handled on the UI thread */
	 private class AndroidBridge {  
		  
	        /**
	         * Only type 1 does anything: it opens a non-cancellable progress dialog showing the
	         * message and stores it in the field.
	         */
	        public void showTip(final String message,final int type) {
	        	webView.post(new Runnable() {
	        		public void run() {
	        			if(type==1){
	        				progressDialog = new ProgressDialog(webView.getContext());
	        				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        				progressDialog.setCanceledOnTouchOutside(false);
	        				progressDialog.setMessage(message);
	        				progressDialog.show();
	        			}
	        		}
	        	});
	        }  
	        
	        /**
	         * type is ignored; this dismisses the progress dialog showTip last stored and clears
	         * the field, so a second call does nothing.
	         */
	        public void hideTip(int type) {
	        	webView.post(new Runnable() {
	        		public void run() {
	        			if(progressDialog != null){
	        				progressDialog.dismiss();
	        				progressDialog = null;
	        			}
	        		}
	        	});
	        }  
	        public void closeDialog() {
	        	DjDialog.this.dismiss();
	        }
	        public void goBack() {
	        	webView.post(new Runnable() {
	        		public void run() {
	        			webView.goBack();
	        		}
	        	});
	        }
	        
	  }
	 
	 
	
	
}
