/*
 * Builds a dialog with the Custom_Dialog theme from the custom_dialog layout. The Builder setters
 * only store values, and create() inflates the layout and fills in the title and message. It shows
 * each button only if its text was set and hides it with GONE otherwise. A button click passes the
 * dialog and the standard BUTTON_POSITIVE or BUTTON_NEGATIVE code to the stored listener, which
 * has to dismiss the dialog itself, since nothing here does.
 */
package smart.cleaner.booster.utility;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;

public class CustomDialog extends Dialog {
	/**
	 * create() calls this with R.style.Custom_Dialog, and the theme id passes straight to Dialog.
	 */
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private View contentView;
		private OnClickListener positiveListener;
		private String negativeText;
		private OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(String text,
				final OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text,
				final OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * Each call inflates a fresh layout and dialog. The click handlers read the listener
		 * fields on this Builder when the button is clicked, not when create() runs, so calling a
		 * setter again later changes what an existing dialog's buttons call.
		 */
		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CustomDialog dialog = new CustomDialog(this.context,
					R.style.Custom_Dialog);
			View layout = inflater.inflate(R.layout.custom_dialog, null);
			// The title view id just below comes from com.facebook.R, not the app's R. A null
			// title sets empty text.
			dialog.addContentView(layout, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			((TextView) layout.findViewById(com.facebook.R.id.title))
					.setText(this.title);

			if (this.positiveText != null) {
				((Button) layout.findViewById(R.id.positiveButton))
						.setText(this.positiveText);
				// A button with text but no listener stays visible, and no click handler is set on
				// it here.
				if (this.positiveListener != null) {
					layout.findViewById(R.id.positiveButton)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									CustomDialog.Builder.this.positiveListener
											.onClick(dialog,
													DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
			}

			if (this.negativeText != null) {
				((Button) layout.findViewById(R.id.negativeButton))
						.setText(this.negativeText);
				if (this.negativeListener != null) {
					layout.findViewById(R.id.negativeButton)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									CustomDialog.Builder.this.negativeListener
											.onClick(dialog,
													DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
			}

			// message takes precedence. contentView goes into the content area only when no
			// message was set, and it replaces whatever the layout had there.
			if (this.message != null)
				((TextView) layout.findViewById(R.id.message))
						.setText(this.message);
			else if (this.contentView != null) {
				((LinearLayout)layout.findViewById(R.id.content)).removeAllViews();
				((LinearLayout)layout.findViewById(R.id.content))
						.addView(this.contentView, new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			}

			dialog.setContentView(layout);
			return dialog;
		}
	}
}
