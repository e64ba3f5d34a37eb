/*
 * Shows an in-app browser as Android views laid over the game. init posts work to the game's UI
 * handler. That work inflates layout slot 12, wires the close button's listeners, configures the
 * WebView and loads the URL last passed to setInternalWebViewURL. The touch listener swaps the
 * button between a pressed bitmap and its plain drawable. The click listener plays a sound and
 * calls destroy, which tears down the WebView, drops the button references, removes the layout and
 * clears the ApiMenuData flags. All state is static, so the URL must be set before the posted init
 * work runs.
 */
package com.renralia.view;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renralia.api.ApiActivityMgr;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiGraphics;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiMenuData;
import com.renralia.api.ApiPackageMgr;
import com.renralia.g.tohik.AppKoiGame;
import com.renralia.g.tohik.R;

public class ViewDlInternalWebView {

	/**
	 * Starts empty; init loads whatever value is held when its posted runnable runs.
	 */
	private static String internalWebViewURL = "";
	
	private static ImageButton buttonReturn = null;
	public static WebView internalWebView = null;
	static WebViewClient internalWebViewClient;
	
	/**
	 * ボタンの切り替わり用ID.
	 */
	static final int[] Button_View_Id = {
		R.id.browser_back
	};
	
	/**
	 * ボタン生成用ID.
	 */
	private static final int[] Button_Drawable_Id = {
		R.drawable.button_close
	};
	
	/**
	 * Starts holding null (buttonReturn is null); init fills it. Index i here matches
	 * Button_View_Id[i] and Button_Drawable_Id[i], so the three arrays must stay the same length
	 * and order.
	 */
	public static ImageButton[] Image_Button = {
		buttonReturn
	};

	/**
	 * ボタンのイベント処理.
	 */
	public static View.OnTouchListener buttonOnTouchListener = new View.OnTouchListener() {

		// Finds the touched button's index by identity and uses it to pick that button's drawable.
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				for (int i = 0; i < Image_Button.length; i++) {
					if (v == Image_Button[i]) {
						// タッチされたときの処理
						((ImageView) v)
								.setImageBitmap(ApiCreateWiget.getOnButton(ApiBitmapByte
										.getBitmap(Button_Drawable_Id[i])));
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				for (int i = 0; i < Image_Button.length; i++) {
					if (v == Image_Button[i]) {
						// タッチが離されたときの処理
						((ImageView) v).setImageBitmap(ApiBitmapByte
								.getBitmap(Button_Drawable_Id[i]));
					}
				}
			}
			// The event is left unconsumed so the click listener still fires after ACTION_UP.
			return false;
		}
	};

	public static View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
	
		public void onClick(final View v) {

			// antiRollCloseFlag is set by the first posted close and cleared as the last step of
			// destroy, so later clicks are ignored until teardown ends.
			if (!ApiMenuData.antiRollCloseFlag) {

				ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable(){ 

					public void run(){
						// クリックしたところで分岐
						if (v == Image_Button[0]) {
	
							ApiMenuData.antiRollCloseFlag = true;
	
							// 効果音
							ApiMediaMgr.startSoundEffect("se_02.ogg");
	
							destroy();
						}
					}
				});

			}
			
		}
	};

	public static void init(ApiGraphics g) {
		// initFlg is checked and set on the calling thread before posting, so repeated calls from
		// the frame loop post the setup only once.
		if (!ApiMenuData.initFlg) {
			ApiMenuData.initFlg = true;
			
			ViewDlTitle.endInitFlag = false;

			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable(){ 

				public void run(){

			        AppKoiGame.setInflater(12);
					
					for (int i = 0; i < Image_Button.length; i++) {
						// FrameLayoutMain[12] is the layout inflated just above by
						// setInflater(12); these lookups depend on that call coming first.
						Image_Button[i] = (ImageButton) AppKoiGame.FrameLayoutMain[12]
								.findViewById(Button_View_Id[i]);
						Image_Button[i].setOnTouchListener(buttonOnTouchListener);
						Image_Button[i].setOnClickListener(buttonOnClickListener);
					}
					
					// Must be assigned before the client is attached, since InternalWebViewClient
					// loads each link through this static field.
					internalWebView = (WebView)AppKoiGame.FrameLayoutMain[12].findViewById(R.id.webviewurl);

					internalWebViewClient = new InternalWebViewClient(this);
					// Cache is cleared and disabled, so each load fetches the page fresh.
					internalWebView.clearCache(true);
					internalWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		            internalWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		            internalWebView.getSettings().setJavaScriptEnabled(true);
		            internalWebView.getSettings().setPluginsEnabled(true);
					internalWebView.setWebViewClient(internalWebViewClient);
					internalWebView.requestFocus(View.FOCUS_DOWN);
		            internalWebView.loadUrl(getInternalWebViewURL());

				}
			});

		}
	}

	/**
	 * Draws nothing; the screen is made of the inflated Android views.
	 */
	public static void draw(ApiGraphics g) {

	}

	/**
	 * Runs on the UI thread when called from the click runnable. The WebView is stopped, detached
	 * from its clients and unregistered before destroy(). The fields are then nulled so a repeat
	 * call skips this block.
	 */
	public static void destroy() {

		AppKoiGame.cleanupView(internalWebView);
		if (internalWebView != null) {
			
			internalWebView.stopLoading();
			internalWebView.setWebChromeClient(null);
			internalWebView.setWebViewClient(null);
			
			ApiActivityMgr.getActivity().unregisterForContextMenu(internalWebView);
			
			internalWebView.destroy();
			internalWebView = null;
			internalWebViewClient = null;

		}

		ApiMenuData.antiRollOpenFlag = false;

		// Dropping the references lets a later init refill the array from a freshly inflated
		// layout.
		for (int i = 0; i < Image_Button.length; i++) {
			if (Image_Button[i] != null) {
				Image_Button[i] = null;
			}
		}

		// The button views are looked up again through the layout, since the array entries were
		// nulled above.
		for (int i = 0; i < Image_Button.length; i++) {
			if (AppKoiGame.FrameLayoutMain[12] != null) {
				AppKoiGame.cleanupView(AppKoiGame.FrameLayoutMain[12]
						.findViewById(Button_View_Id[i]));
			}
		}
		if (AppKoiGame.FrameLayoutMain[12] != null) {
			AppKoiGame.removeInflater(12);
		}

		// Cleared last, so a new close click is accepted only after the whole teardown.
		ApiMenuData.antiRollCloseFlag = false;

		System.gc();
	}

	public static void setInternalWebViewURL(String internalWebViewURL) {
		ViewDlInternalWebView.internalWebViewURL = internalWebViewURL;
	}

	public static String getInternalWebViewURL() {
		return internalWebViewURL;
	}

}
