/*
 * Extends CAlertDialog.Builder so that a button given a null or empty label gets the app's confirm
 * or cancel string instead; any other label, and every other builder call, goes to
 * CAlertDialog.Builder unchanged.
 */
package com.syrazo.router.ui.file.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.syrazo.router.R;

/**
 * The dialog that picks the camera: a CAlertDialog whose buttons, given no label, read
 * "确定" and "取消".
 */
public class AlertDialogSelectCamer {

	public static class Builder extends CAlertDialog.Builder {

		private final Context context;

		public Builder(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			// Any non-empty text, including a single space, is kept as given.
			super.setPositiveButton(text == null || text.length() == 0 ? context.getText(R.string.confirm) : text, listener);
			return this;
		}

		@Override
		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			super.setNegativeButton(text == null || text.length() == 0 ? context.getText(R.string.cancel) : text, listener);
			return this;
		}
	}
}
