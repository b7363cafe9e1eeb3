/*
 * Wraps one dialog that shows either a spinner with a message or a tick or cross result that
 * closes itself. show resets the dialog to the spinner. setResultStatusDrawable switches it to the
 * result and schedules dismiss on the handler. Both show and dismiss first clear pending
 * callbacks, so an old timer cannot close a dialog that was opened again later.
 */
package com.bratenor.zhuiju.commonutil;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratenor.zhuiju.R;

/**
 * A waiting dialog with a message. setResultStatusDrawable turns it into a result (a tick or a
 * cross and a message) that closes itself after a moment.
 */
public class LoadingDialogShow {
	private static final long RESULT_SHOWN_MS = 1500;
	private final Dialog dialog;
	private final ProgressBar progress;
	private final ImageView status;
	private final TextView message;
	/**
	 * Bound to the looper of the thread that builds this object, which must have one; the delayed
	 * dismiss runs on that thread.
	 */
	private final Handler handler = new Handler();

	public LoadingDialogShow(Context context) {
		dialog = new Dialog(context, R.style.Dialog);
		dialog.setContentView(R.layout.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		progress = (ProgressBar) dialog.findViewById(R.id.loading_pb);
		status = (ImageView) dialog.findViewById(R.id.loading_status_iv);
		message = (TextView) dialog.findViewById(R.id.loading_message_tv);
	}

	public void setMessage(String text) {
		message.setText(text);
	}

	public void show() {
		handler.removeCallbacksAndMessages(null);
		progress.setVisibility(View.VISIBLE);
		status.setVisibility(View.GONE);
		dialog.show();
	}

	public void dismiss() {
		handler.removeCallbacksAndMessages(null);
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void setResultStatusDrawable(boolean success, String text) {
		progress.setVisibility(View.GONE);
		status.setVisibility(View.VISIBLE);
		status.setImageResource(success ? R.drawable.loading_ok : R.drawable.loading_fail);
		message.setText(text);
		if (!dialog.isShowing()) {
			dialog.show();
		}
		// After RESULT_SHOWN_MS, 1.5 s, the result closes itself unless show or dismiss has
		// cleared the callback first.
		handler.postDelayed(new Runnable() {
			public void run() {
				dismiss();
			}
		}, RESULT_SHOWN_MS);
	}
}
