/*
 * Loads a page into a web view and gives browser-style navigation, with one click handler for the
 * three buttons that works on the view's own history. The URL is read under WebViewActivity's key,
 * so both screens are opened with the same extra; without it the view stays blank.
 */
package com.peltevio.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peltevio.R;
import com.peltevio.utilities.analytics.AnalyticsHelper;

/**
 * Opens the URL given in the "intentKeyWebViewURLToOpen" extra full screen, with back, forward and
 * reload buttons below the page.
 */
public class WebViewNoActionbarActivity extends Activity implements View.OnClickListener {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view_no_actionbar);

		webView = (WebView) findViewById(R.id.wvWebView);
		// Setting a client keeps links followed from the page inside this view instead of handing
		// them to another app.
		webView.setWebViewClient(new WebViewClient());
		findViewById(R.id.bBack).setOnClickListener(this);
		findViewById(R.id.bForward).setOnClickListener(this);
		findViewById(R.id.bRefresh).setOnClickListener(this);

		// Read as a CharSequence, so both a String and a TextView's text work.
		CharSequence url = getIntent().getCharSequenceExtra(WebViewActivity.URL_EXTRA);
		if (url != null) {
			webView.loadUrl(url.toString());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsHelper.getInstance().enterScreen(getString(R.string.path_analytics_webview_no_action_bar));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bBack:
			// On the first page canGoBack is false, so the button does nothing rather than leaving
			// the screen.
			if (webView.canGoBack()) {
				webView.goBack();
			}
			break;
		case R.id.bForward:
			if (webView.canGoForward()) {
				webView.goForward();
			}
			break;
		case R.id.bRefresh:
			// Reloads whatever page is current, including one reached by following links.
			webView.reload();
			break;
		}
	}
}
