/*
 * Shows a policy page in a WebView with a loading bar. The back view closes the screen, while the
 * hardware Back key first steps back through the page history.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.utility.netmanager.FuncReporter;

import wonder.city.baseutility.utility.StatusBarUtil;

public class ActivityPrivacy extends Activity
{
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
        setContentView(R.layout.activity_privacy);  
        StatusBarUtil.setStatusBarColor(this, R.color.background_color_common);

		FuncReporter.appendFunc(this,"7");

        String url = "http://blog.app-policy.example/privacy-policy.html?m=1";
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.myProgressBar);  
        initViews();
		Intent intent = getIntent();
		// The first default survives only when there is no intent. Otherwise the URL extra
		// replaces it, and a missing or empty extra falls back to the second default.
		if (intent != null) url=intent.getStringExtra("URL");
		if (url == null || url.isEmpty()) url = "http://privacy.app-policy.example";
		webView.setWebChromeClient(new WebChromeClient() {
        	public void onProgressChanged(WebView view, int progress) {
        		// At 100 the bar is hidden. A later load reporting lower progress shows it again,
        		// so each new page shows its own progress.
        		if (progress == 100) {
        			progressBar.setVisibility(View.INVISIBLE);
				} else {
					if (View.INVISIBLE == progressBar.getVisibility()) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(progress);
				}

        		super.onProgressChanged(view, progress);
        	}
		});
		webView.loadUrl(url);  
		webView.setWebViewClient(new PrivacyWebViewClient());
	}
	
	@SuppressLint("NewApi") private void initViews() {  
        webView = (WebView) findViewById(R.id.webview);

        LinearLayout back = (LinearLayout) findViewById(R.id.back);  
        back.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
                finish();  
            }  
        });  
    }  
	  
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back goes through WebView history while any exists. Only on the first page is the key
        // passed to the default handling, which leaves the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {  
            webView.goBack();  
            return true;
        }

		return super.onKeyDown(keyCode, event);  
    }  
	  
    public class PrivacyWebViewClient extends WebViewClient {
    	@Override  
        public void onPageFinished(WebView view, String url) {
			view.getTitle();
        }
    }
}
