/*
 * Shows a dialog-style screen about leftover files after an app is installed or uninstalled, using
 * the "isInstall", "name" and "apkFile" extras. The Clean button swaps the prompt layout for the
 * result layout. In the install case it also deletes the APK file and loads a screen ad. Back
 * presses and unhandled touches are swallowed, so the close and cancel buttons are the only exits
 * apart from the system.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.junk.cleaner.ApkUtils;
import wonder.city.share.AppUtil;

import wonder.city.ads3.AdPlacementManager;

public class ActivityInstallJunkClean extends Activity {
    private FrameLayout combineAdContainer;
    private LinearLayout fbAdContainer;
    private AdPlacementManager adLoader;
    private ImageView closeButton;
    private Button cancelButton;
    private Button cleanButton;
    private LinearLayout cleanLayout;
    private FrameLayout cleanResultLayout;

    boolean isInstall = false;
    String appName = "";
    /**
     * Set from the "apkFile" extra. It is used both for the size text and for the file that Clean
     * deletes, and only in the install case.
     */
    String apkFilePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_junk_clean);

        Intent intent = getIntent();
        isInstall = intent.getBooleanExtra("isInstall", false);
        appName = intent.getStringExtra("name");
        apkFilePath = intent.getStringExtra("apkFile");

        // A null or empty name shows "APP".
        if (appName == null || "".equals(appName)) {
            appName = "APP";
        }
        TextView textDesc = (TextView) findViewById(R.id.clean_result_desc);
        TextView desc = (TextView) findViewById(R.id.clean_desc);
        if (isInstall) {
            // "1.1MB" is shown when no APK path was passed; otherwise the size is read from the
            // file at that path.
            String apkSize = "1.1MB";
            if (apkFilePath != null && !"".equals(apkFilePath) ) {
                apkSize = ApkUtils.formatFileSize(apkFilePath);
            }
            // Builds highlighted text from appName and the size; the uninstall branch passes
            // appName alone.
            desc.setText(AppUtil.getHighlightedString(this,
                    R.string.install_app_find,
                    R.color.install_blue_text,
                    appName, apkSize));
            textDesc.setText(AppUtil.getHighlightedString(this,
                    R.string.install_app_cleaned,
                    R.color.install_blue_text,
                    appName));
        } else {
            desc.setText(AppUtil.getHighlightedString(this,
                    R.string.uninstall_app_find,
                    R.color.install_blue_text,
                    appName));
            textDesc.setText(AppUtil.getHighlightedString(this,
                    R.string.uninstall_app_cleaned,
                    R.color.install_blue_text,
                    appName));
        }
        cleanLayout = (LinearLayout) findViewById(R.id.cleanLayout);
        cleanResultLayout = (FrameLayout) findViewById(R.id.cleanResultLayout);
        cancelButton = (Button) findViewById(R.id.cancel);
        cleanButton = (Button) findViewById(R.id.clean);
        closeButton= (ImageView) findViewById(R.id.clean_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityInstallJunkClean.this.finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityInstallJunkClean.this.finish();
            }
        });

        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanLayout.setVisibility(View.GONE);
                cleanResultLayout.setVisibility(View.VISIBLE);
                // The APK file is deleted only for an install with a non-empty path, so uninstall
                // cleaning changes only the visible layout.
                if (isInstall && apkFilePath != null && !"".equals(apkFilePath)) {
                    File file = new File(apkFilePath);
                    file.delete();
                }
                // The ad views and the loader are created only after Clean is pressed, so adLoader
                // stays null if the screen closes first. onDestroy checks for that.
                fbAdContainer = (LinearLayout) findViewById(R.id.fbAdContainer);
                combineAdContainer = (FrameLayout) findViewById(R.id.combineAdContainer);
                adLoader = new AdPlacementManager();
                adLoader.showScreenAdOnly(ActivityInstallJunkClean.this, combineAdContainer, fbAdContainer);
            }
        });
    }


    // Back is ignored; the dialog is closed only through its buttons.
    @Override
    public void onBackPressed() {
    }

    /**
     * Returning true marks every touch that the views leave unhandled as consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adLoader != null) {
            adLoader.releaseAds();
        }
        System.gc();
        System.runFinalization();
    }

}
