/*
 * Collects a feedback message and contact, checks that both are non-blank, and uploads them with
 * UploadTask while a loading animation plays. A Handler created in the click listener receives the
 * upload result: code 2 shows a network-unavailable toast and keeps the screen open, and any other
 * code thanks the user and closes it. onCreate also toggles the soft keyboard so the user can type
 * into the focused message field.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.custom.ui.FeedbackData;
import smart.cleaner.booster.custom.ui.UploadTask;
import smart.cleaner.booster.custom.views.ToastUtil;
import smart.cleaner.booster.utility.netmanager.FuncReporter;

public class ActivityFeedback extends Activity {
	/**
	 * Holds the runtime class name of this instance.
	 */
	public String tag = this.getClass().getName();

	private EditText contactEdit = null;
	private EditText contentEdit = null;
	private Button submitButton = null;
	private ImageView loadingView;
	private AnimationDrawable loadingAnimation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		FuncReporter.appendFunc(this, "4");
		initViews();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles keyboard visibility; the message field already has focus from initViews, so
		// typed input goes there.
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Null checks let these be called even when the loading view or its animation was not set up.
	 */
	private void showLoading() 
	{
		if (loadingView != null)
		{
			loadingView.setVisibility(ImageView.VISIBLE);
		}
		if (loadingAnimation != null)
		{
			loadingAnimation.start();
		}
	}
	
	private void hideLoading()
	{
		if (loadingView != null)
		{
			loadingView.setVisibility(ImageView.GONE);
		}
		if (loadingAnimation != null)
		{
			loadingAnimation.stop();
		}
	}

	private void initViews() {
		contactEdit = (EditText) findViewById(R.id.feedback_contact_edit);
		contentEdit = (EditText) findViewById(R.id.feedback_content_edit);
		contentEdit.requestFocus();
		loadingView = (ImageView) findViewById(R.id.loading);
		// The cast on the next line requires the resource to inflate to an AnimationDrawable.
		loadingView.setImageResource(R.anim.ad_loading_anim);
		loadingAnimation = (AnimationDrawable) loadingView.getDrawable();
		submitButton = (Button) findViewById(R.id.submit_button);
		submitButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				FeedbackData data = new FeedbackData();
				data.message = contentEdit.getText().toString();
				data.contact = contactEdit.getText().toString();
				if(validateFeedback(data))
				{
					// Created on the main thread inside the click, so results arrive there. The
					// handler hides the loading animation first, whatever the result.
					Handler handler = new Handler(){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							hideLoading();
							if(msg.what == 2)
							{	
								ToastUtil.makeText(ActivityFeedback.this, R.string.network_not_available,Toast.LENGTH_LONG).show();
							}
							else if(msg.what == 1)
							{
								ToastUtil.makeText(ActivityFeedback.this, R.string.activity_feedback_thanks, Toast.LENGTH_LONG).show();
								finish();
							}
							else
							{
								ToastUtil.makeText(ActivityFeedback.this, R.string.activity_feedback_thanks, Toast.LENGTH_LONG).show();
								finish();
							}
						}
					};
					// The handler is attached before startUpload, so a result can always reach it.
					showLoading();
					UploadTask task = new UploadTask(ActivityFeedback.this);
					task.handler = handler;
					task.startUpload(data);
				}
			}});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityFeedback.this.finish();
			}
		});
	}

	/**
	 * Checks null data, then the message, then the contact, and only the first failure shows a
	 * toast; for example, a blank message with a blank contact reports only the message. Returns
	 * true only when both fields are non-blank after trimming.
	 */
	private boolean validateFeedback(FeedbackData data) {
		if (data == null) {
			ToastUtil.makeText(this,
					R.string.activity_feedback_unknown_error_tips,
					Toast.LENGTH_LONG).show();
		} else if (data.message == null || "".equals(data.message.trim())) {
			ToastUtil.makeText(this,
					R.string.activity_feedback_invalid_message_tips,
					Toast.LENGTH_LONG).show();
		} else if (data.contact == null || "".equals(data.contact.trim())) {
			ToastUtil.makeText(this,
					R.string.activity_feedback_invalid_contact_tips,
					Toast.LENGTH_LONG).show();
		} else {
			return true;
		}
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
}
