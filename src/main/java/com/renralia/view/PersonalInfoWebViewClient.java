/*
 * Switches the personal-info panel's visibility around page loads and filters taps: the mask
 * covers the page while it loads, the indicator is removed and the page shown once loading
 * finishes, and only a URL containing the close marker swaps back to the mail form.
 */
package com.renralia.view;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renralia.dialog.ApiCommonViewDialoga;

/**
 * <p>
 * 個人情報ページ用WebViewクライアント
 * </p>
 */
class PersonalInfoWebViewClient extends WebViewClient {
	// 個人情報画面を閉じるURLの識別子
	private static final String PERSONAL_INFO_VIEW_ID = "view_id=4";

	// 表示切り替えに使う値を初期化
	static {
		ApiCommonViewDialoga.a();
	}

	@Override
	public void onPageStarted(final WebView view, final String url,
			final Bitmap favicon) {
		ViewDlMailInfoOnce.personalInfoMaskView.setVisibility(View.VISIBLE);
		view.setVisibility(ApiCommonViewDialoga.a);
	}

	@Override
	public void onPageFinished(final WebView view, final String url) {
		ViewDlIndicator.removeIndicator();
		ViewDlMailInfoOnce.personalInfoMaskView.setVisibility(ApiCommonViewDialoga.a);
		view.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

		// 個人情報画面を閉じてメール登録画面へ戻る
		if (url.indexOf(PERSONAL_INFO_VIEW_ID) != -1) {

			ViewDlMailInfoOnce.parsonalInfoView
					.setVisibility(ApiCommonViewDialoga.a);
			ViewDlMailInfoOnce.mailInfoView.setVisibility(View.VISIBLE);
		} else {
			// Any other link is consumed here, so the WebView stays on the page it is showing.
			return true;
		}
		return false;
	}
}
