/*
 * Dialog-style screen that offers to delete an APK file named in the intent, showing the app name
 * and a size. Cancel only closes the screen. Clean deletes the file when a path was given, closes,
 * and opens ActivityRemoveApkResult1 with the app and package names. Back presses and stray
 * touches are swallowed, so the screen is left through one of its two buttons.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.Random;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import wonder.city.share.AppUtil;

import wonder.city.baseutility.utility.SizeFormatter;

public class ActivityRemoveApkDialog extends Activity {

	private Button cancelButton;
	private Button cleanButton;
	boolean installFlag = false;
	String appName = "";
	String pkgName = "";
	String apkPath = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remove_apk_dialog);
		
		Intent intent = getIntent();
		installFlag = intent.getBooleanExtra("isInstall", false);
		appName = intent.getStringExtra("name");
		pkgName = intent.getStringExtra("pname");
		apkPath = intent.getStringExtra("apkFile");
		// A missing or empty name is shown as APP.
		if (null == appName || "".equals(appName)) {
			appName = "APP";
        }
		
		TextView descText = (TextView) findViewById(R.id.clean_desc);
		long apkSize = intent.getLongExtra("apkSize", 0);
		// nextInt(15 MiB) returns 0 to 15,728,639, so the shown size lies between 1,048,576 and
		// 16,777,215 bytes.
		if (0 == apkSize) {
			apkSize = new Random().nextInt(1024 * 1024 * 15) + 1024 * 1024; //随机大小, 1M~16M
        }
		
		String sizeText = SizeFormatter.format(apkSize);

		descText.setText(AppUtil.getHighlightedString(this, R.string.install_app_find, R.color.install_blue_text, appName, sizeText));
		
		cancelButton = (Button) findViewById(R.id.cancel);
        cleanButton = (Button) findViewById(R.id.clean);
        
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		cleanButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An absent or empty path skips deletion. The result of delete is not checked, so
				// the result screen opens either way.
				if (null != apkPath && !"".equals(apkPath)) {
					File deleteFile = new File(apkPath);
					deleteFile.delete();
                }
				finish();
				Intent resultIntent = new Intent(ActivityRemoveApkDialog.this, ActivityRemoveApkResult1.class); 
				resultIntent.putExtra("appName", appName);
                resultIntent.putExtra("pname", pkgName);
				startActivity(resultIntent);
			}
		});
	}

	/**
	 * Swallowing Back keeps the dialog open until a button is tapped.
	 */
	@Override
	public void onBackPressed() {
	}
	
	/**
	 * Consuming every touch that reaches the activity leaves the buttons as the only things that
	 * react.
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
	}
}
