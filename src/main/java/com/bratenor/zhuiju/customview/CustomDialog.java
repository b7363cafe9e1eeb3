package com.bratenor.zhuiju.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratenor.zhuiju.R;

/**
 * Dialog whose title, message, content view and two buttons are set through Builder, then inflated
 * from the custom_dialog layout.
 */
public class CustomDialog extends Dialog {
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Builder for {@link CustomDialog}.
	 */
	public static class Builder {
		private Context context;
		private View contentView;
		private String message;
		private String title;

		private String positiveText;
		private String negativeText;

		/**
		 * Package-private so the click forwarders read the current listener and dismiss flag at
		 * click time, not at create() time.
		 */
		DialogInterface.OnClickListener positiveListener;

		DialogInterface.OnClickListener negativeListener;
		/**
		 * Both default to true; only the three-argument button setters change them.
		 */
		boolean dismissOnPositive = true;
		boolean dismissOnNegative = true;
		private boolean positiveColorEnabled = true;
		private boolean negativeColorEnabled = false;
		private boolean neutralColorEnabled = false;
		/**
		 * The view fields stay null until create() runs, and each create() call replaces them.
		 */
		private TextView titleView;
		private TextView positiveButton;
		private TextView negativeButton;
		private TextView neutralButton;
		private DialogInterface.OnClickListener neutralListener;
		private DialogInterface.OnCancelListener cancelListener;

		private DialogInterface.OnClickListener dismissListener;

		/**
		 * -1为默认，0为隐藏内容区域
		 */
		private int contentType = -1;

		private View horizontalLine;
		private LinearLayout buttonPanel;
		private CustomDialog dialog;
		/**
		 * Zero is the value create() treats as "hide the content area"; contentType starts at -1,
		 * which leaves it shown.
		 */
		private int hiddenContentType = 0;

		/**
		 * Constructor using a context for this builder and the
		 * {@link CustomDialog} it creates.
		 */
		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Hide the content area of the dialog.
		 * 
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setContentType() {
			// Once set, create() clears and hides the content area, dropping the message and any
			// content view too.
			contentType = hiddenContentType;
			return this;
		}

		public Builder setColorNeutralButton(boolean enabled) {
			this.neutralColorEnabled = enabled;
			return this;
		}

		public Builder setColorNegativeButton(boolean enabled) {
			this.negativeColorEnabled = enabled;
			return this;
		}

		public Builder setColorPositiveButton(boolean enabled) {
			this.positiveColorEnabled = enabled;
			return this;
		}

		/**
		 * Set the dialog message from String.
		 * 
		 * @param message
		 *            The message to display in the dialog.
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the dialog message from a String resource.
		 * 
		 * @param message
		 *            The message to display in the dialog.
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the dialog title from resource
		 * 
		 * @param title
		 *            The title.
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the dialog title from String.
		 * 
		 * @param title
		 *            The title.
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Unlike setTitle, this also changes the visible title once create() has run; before that
		 * it only stores the text.
		 */
		public Builder reSetTitle(String title) {
			this.title = title;
			if (titleView != null) {
				titleView.setText(title);
			}
			return this;
		}

		/**
		 * Set the dialog content to an explicit view.
		 * 
		 * @param v
		 *            The content view.
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * @param textId
		 *            Id for the text of the button
		 * @param onClickListener
		 *            A {@link DialogInterface.OnClickListener} for when the
		 *            button is clicked, or null
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setPositiveButton(int textId,
				DialogInterface.OnClickListener onClickListener) {
			this.positiveText = (String) context.getText(textId);
			// A null listener becomes a no-op, so the click forwarder is still installed and the
			// button still dismisses according to its flag.
			if (onClickListener == null) {
				this.positiveListener = new PositiveIdListener(this);
			} else {
				this.positiveListener = onClickListener;
			}
			return this;
		}

		/**
		 * @param text
		 *            The text of the button
		 * @param onClickListener
		 *            A {@link DialogInterface.OnClickListener} for when the
		 *            button is clicked, or null
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setPositiveButton(String text,
				DialogInterface.OnClickListener onClickListener) {
			this.positiveText = text;
			if (onClickListener == null) {
				this.positiveListener = new PositiveTextListener(this);
			} else {
				this.positiveListener = onClickListener;
			}
			return this;
		}

		/**
		 * @param resId
		 *            Id for the text of the button
		 * @param onClickListener
		 *            A {@link DialogInterface.OnClickListener} for when the
		 *            button is clicked, or null
		 * @param dismissOnClick
		 *            true will dismiss the dialog when the button is pressed;
		 *            false will not dismiss the dialog
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setPositiveButton(int resId,
				DialogInterface.OnClickListener onClickListener, boolean dismissOnClick) {
			// The two-argument overloads leave this flag as it is, true by default.
			this.dismissOnPositive = dismissOnClick;
			this.positiveText = (String) context.getText(resId);
			if (onClickListener == null) {
				this.positiveListener = new PositiveFlagListener(this);
			} else {
				this.positiveListener = onClickListener;

			}
			return this;
		}

		public Builder setNegativeButton(int textId,
				DialogInterface.OnClickListener onClickListener) {
			this.negativeText = (String) context.getText(textId);
			if (onClickListener == null) {
				this.negativeListener = new NegativeIdListener(this);
			} else {
				this.negativeListener = onClickListener;
			}
			return this;
		}

		/**
		 * @param text
		 *            The text of the button
		 * @param onClickListener
		 *            A {@link DialogInterface.OnClickListener} for when the
		 *            button is clicked, or null
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setNegativeButton(String text,
				DialogInterface.OnClickListener onClickListener) {
			this.negativeText = text;
			if (onClickListener == null) {
				this.negativeListener = new NegativeTextListener(this);
			} else {
				this.negativeListener = onClickListener;
			}

			return this;
		}

		/**
		 * @param resId
		 *            Id for the text of the button
		 * @param onClickListener
		 *            A {@link DialogInterface.OnClickListener} for when the
		 *            button is clicked, or null
		 * @param dismissOnClick
		 *            true will dismiss the dialog when the button is pressed;
		 *            false will not dismiss the dialog
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setNegativeButton(int resId,
				DialogInterface.OnClickListener onClickListener, boolean dismissOnClick) {
			this.dismissOnNegative = dismissOnClick;
			this.negativeText = (String) context.getText(resId);
			if (onClickListener == null) {
				this.negativeListener = new NegativeFlagListener(this);
			} else {
				this.negativeListener = onClickListener;
			}

			return this;
		}

		public Builder setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
			this.cancelListener = cancelListener;
			return this;
		}

		/**
		 * Acts only on views from the last create(); before that call it does nothing, and a later
		 * create() rebuilds the buttons anyway.
		 */
		public Builder setPositiveButtonVisible(boolean enabled) {
			if (positiveButton != null) {
				if (enabled) {
					positiveButton.setVisibility(View.VISIBLE);
				} else {
					positiveButton.setVisibility(View.GONE);
				}
			}
			return this;
		}

		public Builder setNeutralButtonVisible(boolean enabled) {
			if (neutralButton != null) {
				if (enabled) {
					neutralButton.setVisibility(View.VISIBLE);
				} else {
					neutralButton.setVisibility(View.GONE);
				}
			}
			return this;
		}

		public Builder setNegativeButtonVisible(boolean enabled) {
			if (negativeButton != null) {
				if (enabled) {
					negativeButton.setVisibility(View.VISIBLE);
				} else {
					negativeButton.setVisibility(View.GONE);
				}
			}
			return this;
		}

		/**
		 * 设置按钮是否可见
		 */
		public Builder setButtonVisible(boolean enabled) {
			// horizontalLine is assigned together with buttonPanel in create(), so it is non-null
			// whenever this branch runs.
			if (buttonPanel != null) {
				if (enabled) {
					buttonPanel.setVisibility(View.VISIBLE);
					horizontalLine.setVisibility(View.VISIBLE);
				} else {
					buttonPanel.setVisibility(View.GONE);
					horizontalLine.setVisibility(View.GONE);
				}
			}
			return this;
		}

		/**
		 * Create the dialog that uses the above properties to set the contents
		 * of the dialog.
		 */
		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// This local shadows the dialog field; only show() stores the result in the field.
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			dialog.setOnCancelListener(cancelListener);

			View layout = inflater.inflate(R.layout.custom_dialog, null);

			buttonPanel = (LinearLayout) layout.findViewById(R.id.button_push);
			horizontalLine = layout.findViewById(R.id.horizontal_line);

			titleView = ((TextView) layout.findViewById(R.id.title));
			// A null title leaves the title view empty.
			titleView.setText(title);

			// set the confirm button
			if (positiveText != null) {
				positiveButton = ((TextView) layout
						.findViewById(R.id.positiveButton));
				positiveButton.setText(positiveText);
				if (positiveListener != null) {
					layout.findViewById(R.id.positiveButton)
							.setOnClickListener(
									new PositiveClickForwarder(this, dialog));
				}
			} else {
				// With no positive text, the whole button row and its divider are hidden,
				// including the negative button.
				layout.findViewById(R.id.button_push).setVisibility(View.GONE);
				positiveButton = ((TextView) layout
						.findViewById(R.id.positiveButton));
				positiveButton.setVisibility(View.GONE);
				layout.findViewById(R.id.horizontal_line).setVisibility(
						View.GONE);
			}

			// set the cancel button
			if (negativeText != null) {
				negativeButton = ((TextView) layout
						.findViewById(R.id.negativeButton));
				negativeButton.setText(negativeText);
				if (negativeListener != null) {
					layout.findViewById(R.id.negativeButton)
							.setOnClickListener(
									new NegativeClickForwarder(this, dialog));
				}
			} else {
				// Either missing text hides the row, so buttons only appear when both positive and
				// negative texts are set.
				layout.findViewById(R.id.button_push).setVisibility(View.GONE);
				layout.findViewById(R.id.negativeButton).setVisibility(
						View.GONE);
			}

			// set the content message
			if (message != null) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			}
			// set the content view
			if (contentView != null) {
				// add the contentView to the dialog body
				addViewToContent(layout, contentView);
				// Padding is in pixels, not dp, and is applied after the view is added.
				contentView.setPadding(20, 0, 20, 0);
			}

			// This runs after the message and content view are set, so hiding wins and removes
			// them.
			if (contentType == hiddenContentType) {
				hideContent(layout);
			}

			// The window attributes are changed only after the layout is set on the dialog.
			dialog.setContentView(layout);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams param = window.getAttributes();
			window.setGravity(Gravity.CENTER);

			param.width = WindowManager.LayoutParams.WRAP_CONTENT;
			param.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(param);
			return dialog;
		}

		/**
		 * Replaces everything in the content area with the given view, full width and wrapping its
		 * height.
		 */
		private static void addViewToContent(View layout, View view) {
			((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
			((LinearLayout) layout.findViewById(R.id.content)).addView(view,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		private static void hideContent(View layout) {
			((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
			layout.findViewById(R.id.content)
					.setVisibility(View.GONE);
		}

		/**
		 * Null until show() runs; calling create() alone does not set it.
		 */
		public CustomDialog getDialog() {
			return dialog;
		}

		public CustomDialog show() {
			dialog = this.create();

			// Touching outside does not cancel the dialog; the back key still can, since
			// cancelable is left unchanged.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			return dialog;
		}
	}
}
