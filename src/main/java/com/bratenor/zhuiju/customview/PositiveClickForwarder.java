/*
 * Click handler for the positive button: passes the dialog and BUTTON_POSITIVE to the builder's
 * positiveListener, then dismisses the dialog if dismissOnPositive is set.
 */
package com.bratenor.zhuiju.customview;

import android.content.DialogInterface;
import android.view.View;

final class PositiveClickForwarder implements View.OnClickListener {
	final CustomDialog.Builder builder;
	private final CustomDialog dialog;

	PositiveClickForwarder(CustomDialog.Builder builder, CustomDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		builder.positiveListener.onClick(dialog,
				DialogInterface.BUTTON_POSITIVE);// -1
		// The flag is read at click time, so a builder change made after create() still applies.
		if (builder.dismissOnPositive) {
			dialog.dismiss();
		}
	}
}
