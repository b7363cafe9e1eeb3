/*
 * Click handler for the negative button: passes the dialog and BUTTON_NEGATIVE to the builder's
 * negativeListener, then dismisses the dialog if dismissOnNegative is set.
 */
package com.bratenor.zhuiju.customview;

import android.content.DialogInterface;
import android.view.View;

final class NegativeClickForwarder implements View.OnClickListener {
	final CustomDialog.Builder builder;
	private final CustomDialog dialog;

	NegativeClickForwarder(CustomDialog.Builder builder, CustomDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		builder.negativeListener.onClick(dialog,
				DialogInterface.BUTTON_NEGATIVE);// -2
		// The flag is read at click time, so a builder change made after create() still applies.
		if (builder.dismissOnNegative) {
			dialog.dismiss();
		}
	}

}
