/*
 * Builds a titleless dialog in code: a row holding an indeterminate spinner and a message. show
 * builds it, shows it and returns it for the caller to dismiss; the private constructor leaves
 * show as the only way to get one.
 */
package com.teldara.chezhushenghuo.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldara.chezhushenghuo.util.AppUtil;

/** A modal loading dialog: a spinner and a message. */
public class ProgressHUD extends Dialog {

	private ProgressHUD(Context context) {
		super(context);
	}

	public static ProgressHUD show(Context context, String message) {
		ProgressHUD hud = new ProgressHUD(context);
		// requestWindowFeature has to come before setContentView, or the window refuses it.
		hud.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16 dp in pixels pads the row and separates the text from the spinner.
		int pad = AppUtil.dip2px(context, 16);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(message);
		text.setPadding(pad, 0, 0, 0);
		layout.addView(text);
		hud.setContentView(layout);
		hud.show();
		return hud;
	}
}
