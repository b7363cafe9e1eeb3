package com.syrazo.router.ui.file.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrazo.router.R;

/**
 * The app's dialog: title, message or a view, and up to two buttons. A button calls its listener
 * with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, then closes the dialog.
 */
public class CAlertDialog extends Dialog {

	public CAlertDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void setTitle(CharSequence title) {
		TextView txtTitle = (TextView) findViewById(R.id.txtDialogTitle);
		if (txtTitle == null) {
			super.setTitle(title);
			return;
		}
		txtTitle.setText(title);
		txtTitle.setVisibility(View.VISIBLE);
	}

	public static class Builder {

		private final Context context;
		private CharSequence title;
		private CharSequence message;
		private View view;
		private CharSequence positiveText;
		private CharSequence negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private DialogInterface.OnCancelListener cancelListener;
		private boolean positiveEnabled = true;
		private boolean positiveHidden;
		private Button positiveButton;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int titleId) {
			return setTitle(context.getText(titleId));
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int messageId) {
			return setMessage(context.getText(messageId));
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
			this.cancelListener = listener;
			return this;
		}

		/** Enables or disables the positive button, also of a dialog already created. */
		public Builder setPositiveButtonIsEnabled(boolean enabled) {
			positiveEnabled = enabled;
			if (positiveButton != null) {
				positiveButton.setEnabled(enabled);
			}
			return this;
		}

		/** Hides the positive button, also of a dialog already created. */
		public Builder setPositiveButtonHide() {
			positiveHidden = true;
			if (positiveButton != null) {
				positiveButton.setVisibility(View.GONE);
			}
			return this;
		}

		public CAlertDialog create() {
			final CAlertDialog dialog = new CAlertDialog(context);
			dialog.setContentView(R.layout.c_alert_dialog);
			TextView txtTitle = (TextView) dialog.findViewById(R.id.txtDialogTitle);
			txtTitle.setText(title);
			txtTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
			TextView txtMessage = (TextView) dialog.findViewById(R.id.txtDialogMessage);
			txtMessage.setText(message);
			txtMessage.setVisibility(message == null ? View.GONE : View.VISIBLE);
			if (view != null) {
				if (view.getParent() != null) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				((FrameLayout) dialog.findViewById(R.id.frmDialogContent)).addView(view);
			}
			positiveButton = bindButton(dialog, R.id.btnDialogPositive, positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			positiveButton.setEnabled(positiveEnabled);
			if (positiveHidden) {
				positiveButton.setVisibility(View.GONE);
			}
			bindButton(dialog, R.id.btnDialogNegative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			if (cancelListener != null) {
				dialog.setOnCancelListener(cancelListener);
			}
			return dialog;
		}

		private Button bindButton(final CAlertDialog dialog, int id, CharSequence text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = (Button) dialog.findViewById(id);
			button.setText(text);
			button.setVisibility(text == null ? View.GONE : View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});
			return button;
		}
	}
}
