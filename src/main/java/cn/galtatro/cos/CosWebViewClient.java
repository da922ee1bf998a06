package cn.galtatro.cos;

import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps the links a page follows inside the dialog's web view; closes the dialog when a page fails to load. */
public class CosWebViewClient extends WebViewClient {
	private final Dialog dialog;

	public CosWebViewClient(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		dialog.dismiss();
	}
}
