/*
 * Builds a dialog without a title from a layout that holds a spinner and a message text view, and
 * a touch outside it does not dismiss it. setMessage returns the dialog itself so calls can be
 * chained.
 */
package com.syrazo.router.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.syrazo.router.R;

/**
 * A small "please wait" dialog: a spinner and a message.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context);
		// The window feature has to be requested before setContentView, because the window refuses
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_progress_dialog);
		setCanceledOnTouchOutside(false);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	public CustomProgressDialog setMessage(String message) {
		((TextView) findViewById(R.id.txtProgressMessage)).setText(message);
		return this;
	}
}
