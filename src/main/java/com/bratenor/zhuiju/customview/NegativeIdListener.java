/*
 * Fallback that setNegativeButton(int, listener) installs for a null listener; with its empty
 * onClick, a click only runs the forwarder's dismiss check.
 */
package com.bratenor.zhuiju.customview;

import android.content.DialogInterface;

final class NegativeIdListener implements DialogInterface.OnClickListener {
	final CustomDialog.Builder builder;

	NegativeIdListener(CustomDialog.Builder builder) {
		this.builder = builder;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
