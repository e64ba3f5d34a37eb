/*
 * Keeps every link followed inside the in-app web view in that same view, by loading each
 * requested URL into ViewDlInternalWebView's shared WebView.
 */
package com.renralia.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renralia.dialog.ApiCommonViewDialoga;

class InternalWebViewClient extends WebViewClient {

	static {
		ApiCommonViewDialoga.a();
	}

	InternalWebViewClient(Runnable alert) {
	}

	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false lets the WebView go on to handle the URL itself.
		ViewDlInternalWebView.internalWebView.loadUrl(url);
		return false;
	}
}
