package com.syrazo.router.ui.file.utils;

import android.content.DialogInterface;

/**
 * A dialog's buttons in one listener: the positive button calls onPositiveClick, any other button
 * (and cancelling the dialog) calls onCancel, which closes the dialog; overriders call
 * super.onCancel.
 */
public abstract class OnPositiveClickListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	public abstract void onPositiveClick(DialogInterface dialog);

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			onPositiveClick(dialog);
		} else {
			onCancel(dialog);
		}
	}
}
