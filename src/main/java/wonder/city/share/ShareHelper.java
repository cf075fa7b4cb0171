/*
 * Drives the app's sharing in two ways. One is a plain-text share chooser carrying an app link.
 * The other is a Facebook link share, offered through a clickable module on the activity only when
 * the Facebook app is installed. Each helper creates one CallbackManager and reuses it for every
 * ShareDialog it opens. The hosting activity must therefore forward onActivityResult to this
 * instance for registered callbacks to fire. setup and release simply delegate to binding the
 * module and to clearing its icon bitmap.
 */
package wonder.city.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import wonder.city.utility.AdjustableImageView;

public class ShareHelper {
	/**
	 * Shared by every dialog this instance opens; callbacks are registered against it in
	 * shareToFacebook and results are fed into it in onActivityResult.
	 */
	private CallbackManager callbackManager;

	public ShareHelper() {
		this.callbackManager = CallbackManager.Factory.create();
	}

    public static void shareApp(Context context) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_mail_subject,
                context.getString(R.string.app_name)));

        String link = context.getString(R.string.share_link);
        // The Play Store URL with referrer parameters is used only when the share_link lookup
        // yields null; otherwise the resource link is used.
        if (link != null) {
            link = context.getString(R.string.share_content,
                    context.getString(R.string.app_name),
                    link);
        } else {
            link = context.getString(R.string.share_content,
                    context.getString(R.string.app_name),
                    "https://play.google.com/store/apps/details?id="
                            + context.getPackageName() + "&referrer=utm_source%3Dself%26utm_medium%3DshareTo");
        }

        intent.putExtra(Intent.EXTRA_TEXT, link);
        context.startActivity(Intent.createChooser(
                intent,
                context.getString(R.string.share_dialog_title)));
    }

    public void bindFacebookShareButton(final Activity activity, final FacebookCallback<Sharer.Result> callback) {
        TextView tv = (TextView) activity.findViewById(R.id.share_fb_desc);
        // One argument means the first parenthesised group of the description is coloured fb_blue
        // and loses its parentheses.
        tv.setText(AppUtil.getHighlightedString(activity, R.string.share_fb_module_description, R.color.fb_blue, "Facebook"));

        // The module is only ever made visible here, never hidden. When Facebook is absent it
        // keeps whatever visibility the layout gives it.
        if (AppUtil.isAppInstalled("com.facebook.katana")) {
            FrameLayout module = (FrameLayout) activity.findViewById(R.id.share_fb_module);
            module.setVisibility(View.VISIBLE);
            module.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls through the outer instance so the click uses this helper's
                    // CallbackManager.
                    ShareHelper.this.shareToFacebook(activity, callback);
                }
            });
        }
    }

    public void shareToFacebook(final Activity activity, FacebookCallback<Sharer.Result> callback) {
        final Context context = activity.getApplicationContext();
        // Checked again because shareToFacebook is public and can be reached without going through
        // the module's click.
        if (!AppUtil.isAppInstalled("com.facebook.katana")) {
            Toast.makeText(FacebookSdk.getApplicationContext(), "Facebook not installed", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        ShareDialog dialog = new ShareDialog(activity);
        // With a null callback the dialog still shows, but no result is reported.
        if (callback != null) {
            dialog.registerCallback(callbackManager, callback);
        }

        // If the dialog cannot show link content, nothing happens and the callback is never
        // invoked.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(context.getString(R.string.share_fb_url)))
                    .setContentTitle(context.getString(R.string.share_fb_title,
                            context.getString(R.string.app_name)))
                    .setContentDescription(context.getString(R.string.share_fb_description,
                            context.getString(R.string.app_name)))
                    .setImageUrl(Uri.parse(context.getString(R.string.share_fb_image_url)))
                    .build();
            // AUTOMATIC lets the Facebook SDK choose how the dialog is presented.
            dialog.show(content, ShareDialog.Mode.AUTOMATIC);
        }
    }

	/**
	 * Must be called from the activity's onActivityResult so the CallbackManager can route the
	 * Facebook result to the registered callback.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/** The result screens' name for bindFacebookShareButton. */
	public void setup(Activity activity, FacebookCallback<Sharer.Result> callback) {
		bindFacebookShareButton(activity, callback);
	}

	/** The result screens' name for clearFacebookIcon. */
	public void release(Activity targetActivity) {
		clearFacebookIcon(targetActivity);
	}

	/**
	 * Drops the module icon's bitmap, and does nothing when the layout has no such view.
	 */
	public void clearFacebookIcon(Activity targetActivity) {
		AdjustableImageView iconView = (AdjustableImageView) targetActivity
				.findViewById(R.id.share_fb_module_icon);
		if (iconView != null) {
			iconView.setImageBitmap(null);
		}
	}
}
