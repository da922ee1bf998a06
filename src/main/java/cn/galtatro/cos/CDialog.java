/*
 * Inflates the mydialog layout in the mydialog style and exposes its views as public fields, so
 * callers attach their own click handlers. The remaining methods only restyle the message or wrap
 * show and dismiss.
 */
package cn.galtatro.cos;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/** The game's own dialog: a message with close, OK and Cancel buttons (layout mydialog). */
public class CDialog extends Dialog {
	public Button btn_close;
	public Button btn_ok;
	public Button btn_cancel;
	public TextView text_content;

	public CDialog(Context context) {
		super(context, R.style.mydialog);
		setContentView(R.layout.mydialog);
		// These lookups work only after setContentView; before it, findViewById would find
		// nothing.
		btn_close = (Button) findViewById(R.id.close);
		text_content = (TextView) findViewById(R.id.content);
		btn_ok = (Button) findViewById(R.id.ok);
		btn_cancel = (Button) findViewById(R.id.cancel);
	}

	public void setTextSize(int size) {
		text_content.setTextSize(size);
	}

	public void setTextColor(int color) {
		text_content.setTextColor(color);
	}

	/**
	 * The view's parent must give it MarginLayoutParams, or the cast throws ClassCastException;
	 * setting the params back applies the change on the next layout.
	 */
	public void setMargins(View view, int left, int top, int right, int bottom) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		lp.setMargins(left, top, right, bottom);
		view.setLayoutParams(lp);
	}

	public void setContent(int resId) {
		text_content.setText(resId);
	}

	public void showDialog() {
		show();
	}

	public void closeDialog() {
		dismiss();
	}
}
