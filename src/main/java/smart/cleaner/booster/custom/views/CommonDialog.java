/*
 * A modal dialog with a message, an optional title and confirm and cancel buttons. Each button
 * first calls the matching listener method, if a listener is set, and then dismisses the dialog.
 * The shorter constructors pass cancelable as true, and only the full constructor binds the views.
 */
package smart.cleaner.booster.custom.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;

public class CommonDialog extends Dialog implements View.OnClickListener {
	public interface DialogButtonListener {
		void onCancel();
		void onConfirm();
	}

	private TextView cancelButton;
	private TextView confirmButton;
	private TextView titleView;
	private TextView messageView;
	private DialogButtonListener listener;

	public CommonDialog(Context context, int messageResId, DialogButtonListener listener) {
		// Loads the message from a string resource; the cancel button is shown.
		this(context, context.getString(messageResId), true, listener);
	}

	public CommonDialog(Context context, CharSequence message, boolean cancelable, DialogButtonListener listener) {
		this(context, message, cancelable, true, listener);
	}

	public CommonDialog(Context context, CharSequence message, boolean cancelable, boolean outSideCancel,
						DialogButtonListener listener) {
		super(context, R.style.MyDialog);
		this.listener = listener;

		initViews(cancelable);
		messageView.setText(message);
	}

	/**
	 * Returns the dialog so calls can be chained. This works at any time after construction,
	 * because the views are bound in the constructor.
	 */
	public CommonDialog setTitleResId(int titleResId) {
		titleView.setText(titleResId);
		return this;
	}

	private void initViews(boolean cancelable) {
		setContentView(R.layout.common_dialog);

		confirmButton = (TextView) findViewById(R.id.confirm);
		cancelButton = (TextView) findViewById(R.id.cancel);
		titleView = (TextView) findViewById(com.facebook.R.id.title);
		messageView = (TextView) findViewById(R.id.message);

		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		// When cancelable is false the cancel button is removed from the layout, which leaves
		// confirm as the only choice.
		cancelButton.setVisibility(cancelable ? View.VISIBLE : View.GONE);
		// Outside taps always close the dialog. That route never reaches onClick, so no listener
		// method runs.
		setCanceledOnTouchOutside(true);
	}


	@Override
	public void onClick(View v) {
		// Only the two button ids are handled; any other view's click does nothing.
		switch (v.getId()) {
			case R.id.confirm:
				if (listener != null) {
					listener.onConfirm();
				}
				dismiss();
				break;

			case R.id.cancel:
				if (listener != null) {
					listener.onCancel();
				}
				dismiss();
				break;

			default:
				break;
		}
	}

}
