/*
 * Fallback that the three-argument setPositiveButton installs for a null listener; its empty
 * onClick leaves only the forwarder's dismiss check acting.
 */
package com.bratenor.zhuiju.customview;

import android.content.DialogInterface;

final class PositiveFlagListener implements DialogInterface.OnClickListener {
	final CustomDialog.Builder builder;

	PositiveFlagListener(CustomDialog.Builder builder) {
		this.builder = builder;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
