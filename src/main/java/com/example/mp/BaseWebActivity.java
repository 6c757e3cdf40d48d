package com.example.mp;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.com.mp.util.BaseActivity;

/**
 * A web page in the app (an ad's page): loads the extra "url" in the WebView baseweb_webview.
 * Links open in the same view; back goes back in the page history before it closes the screen.
 */
public class BaseWebActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_web);

		final TextView headertitle = (TextView) findViewById(R.id.pub_header_title);
		headertitle.setText("详情");
		View title_back = findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		webView = (WebView) findViewById(R.id.baseweb_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (title != null && title.trim().length() > 0) {
					headertitle.setText(title);
				}
			}
		});

		String url = getIntent().getStringExtra("url");
		if (url != null && url.length() > 0) {
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
