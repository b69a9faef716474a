package com.peltevio.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peltevio.R;
import com.peltevio.utilities.analytics.AnalyticsHelper;

/**
 * Opens the URL given in the "intentKeyWebViewURLToOpen" extra in a web view, below the action bar.
 * Links followed from the page open in the same view.
 */
public class WebViewActivity extends Activity {

	public static final String URL_EXTRA = "intentKeyWebViewURLToOpen";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_webview);

		WebView webView = (WebView) findViewById(R.id.wvWebView);
		webView.setWebViewClient(new WebViewClient());
		// Callers pass the URL as a String or as a TextView's CharSequence.
		CharSequence url = getIntent().getCharSequenceExtra(URL_EXTRA);
		if (url != null) {
			webView.loadUrl(url.toString());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsHelper.getInstance().enterScreen(getString(R.string.path_analytics_webview));
	}
}
