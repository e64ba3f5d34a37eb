/*
 * Shows the introduction screen for one story: a banner image, a back button, a read/buy button, a
 * scene-list button and a scrolling explanation line. init first fetches the scenario id over
 * HTTP, then on the app handler inflates layout slot 27, wires the static views and picks button
 * images by whether the story is already bought. Selectable buttons need two taps: the first
 * highlights one and starts the explanation loop, the second acts on it. destroy tears the views
 * down and must follow init, since every method here shares the static view fields init fills.
 */
package com.renralia.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDlConnectData;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiGraphics;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiMenuData;
import com.renralia.api.ApiPackageMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.dialog.ApiErrorDialog;
import com.renralia.g.tohik.AppKoiGame;
import com.renralia.g.tohik.MainView;
import com.renralia.g.tohik.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewDlStoryIntroduction {
	static ImageButton returnButton = null;
	static TextView viewExplanationText = null;
	private static final int viewExplanationTextId = R.id.text_explanation;
	private static Bitmap bgBitmap = null;
	private static ImageView bgImageView = null;
	private static SelectableButton button = null;
	private static SelectableButton showSceneListButton = null;

	/**
	 * Both slots start null because the named fields are still null here; init fills them by
	 * index, so index 0 is the read button and index 1 the scene-list button, matching
	 * BUTTON_SELECTABLE_ID and STR_EXPRANATION.
	 */
	private static final SelectableButton BUTTON_SELECTABLE[] = { button, showSceneListButton };
	private static final int BUTTON_SELECTABLE_ID[] = { R.id.button_read_story, R.id.button_show_scene_list };

	private static final int MAIN_STORY = 1; // メインストーリー

	// バナー画像
	private static final String bgFileName = "bg_discrip_s%d_%02d.png";

	// 読むボタン画像
	private static final String buyButtonFileName = "button_buy_s%d_%02d.png";
	/**
	 * Used once the story is bought; it takes only the genre, e.g. genre 2 gives
	 * button_buy_s2_paid.png.
	 */
	private static final String paidButtonFileName = "button_buy_s%d_paid.png";

	// シーン一覧
	private static final int SCENE_BUTTON_FILENAME = R.drawable.button_discrip_scene;
	private static final int SCENE_BUTTON_OFF_FILENAME = R.drawable.button_discrip_scene_off;
	static LinearLayout infomationbar = null;
	private static final int infomationbarId = R.id.object_infobar;

	public static final String READ_BUTTON_EXPLANATION = "次へ進むにはタップしてください。";
	public static final String SCENE_BUTTON_EXPLANATION = "ストーリー中に出てきたイラストを確認できます。"
			+ "※次へ進むにはタップしてください。";

	private static final String STR_EXPRANATION[] = {
			READ_BUTTON_EXPLANATION,
			SCENE_BUTTON_EXPLANATION };

	/**
	 * Passed to setTextSize, which reads it in scaled pixels; getTextSize later returns the pixel
	 * size used in the width and scroll math.
	 */
	private static final float explanationFontSize = 13.0f;

	public static View.OnTouchListener buttonOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Bitmap pressedBitmap = null;

			// Only the return button swaps images, showing the pressed look on down and the plain
			// back image on up; other views pass through untouched.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (v == returnButton) {
					pressedBitmap = ApiBitmapByte.getBitmap(R.drawable.button_back);
					pressedBitmap = ApiCreateWiget.getOnButton(pressedBitmap);
					((ImageView) v).setImageBitmap(pressedBitmap);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (v == returnButton) {
					pressedBitmap = ApiBitmapByte.getBitmap(R.drawable.button_back);
					((ImageView) v).setImageBitmap(pressedBitmap);
				}
			}
			// Returning false leaves the event unconsumed, so the click listener still fires.
			return false;
		}
	};

	public static View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			ViewDlIndicator.setIndicator();
			// The sound, mode change and teardown run on the app handler, after the click has
			// returned.
			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (v == returnButton) {
						ApiMediaMgr.startSoundEffect("se_02.ogg");
						MainView.setMenuMode(ApiCommonViewDialoga.A);
						destroy();
					}
				}
			});
		}
	};

	public static View.OnClickListener buttonSelectableOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// antiRollOpenFlag blocks all taps once a button has acted, until destroy clears it.
			if (!ApiMenuData.antiRollOpenFlag) {
				ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (infomationbar.getVisibility() == View.GONE) {
							infomationbar.setVisibility(View.VISIBLE);
						}
						// Stopping and hiding the scrolling text first keeps an old loop from
						// running behind the new text.
						viewExplanationText.clearAnimation();
						viewExplanationText.setVisibility(View.GONE);

						// A second tap on an already selected button acts on it; the flag is
						// raised first so later taps are ignored.
						if (((SelectableButton) v).getIsSelected()) {
							ApiMenuData.antiRollOpenFlag = true;
							ApiMediaMgr.startSoundEffect("se_01.ogg");
							switch (v.getId()) {
							case R.id.button_read_story:
								ApiGameData.mainStoryOrAnother = MAIN_STORY;
								buyButtonPressed();
								break;

							// シーン一覧
							case R.id.button_show_scene_list:
								MainView.setMenuMode(41);
								destroy();
								break;

							default:
								break;
							}
						} else {
							// A first tap selects this button, resets the other, loads its text
							// and starts the scroll loop on a later handler pass, after
							// setExplanationText has set the new width.
							ApiMediaMgr.startSoundEffect("se_04.ogg");
							((SelectableButton) v).setIsSelected(true);
							((SelectableButton) v).setImageBitmap(((SelectableButton) v).getSelectedBmp());
							changeSelectable(v);
							setExplanationText(v);
							if (viewExplanationText != null) {
								ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
									@Override
									public void run() {
										showExplanationText();
									}
								});
							}
						}
					}
				});
			}
		}
	};

	public static void init(final ApiGraphics g) {
		// initFlg makes repeat calls no-ops until something clears it; getScenarioId runs on the
		// calling thread before any view work is posted.
		if (!ApiMenuData.initFlg) {
			ApiMenuData.initFlg = true;
			getScenarioId();
			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
				@SuppressLint("DefaultLocale")
				@Override
				public void run() {
					// Every view below is looked up inside layout slot 27, which destroy later
					// cleans and removes.
					AppKoiGame.setInflater(27);
					returnButton = (ImageButton) AppKoiGame.FrameLayoutMain[27]
							.findViewById(R.id.returnButton);
					returnButton.setOnTouchListener(buttonOnTouchListener);
					returnButton.setOnClickListener(buttonOnClickListener);

					String fileName;
					bgImageView = (ImageView) AppKoiGame.FrameLayoutMain[27]
							.findViewById(R.id.backGroundImage);
					String tempStr = Integer.toString(ApiGameData.gstory_type_id);
					// The last two digits of the story type id pick the banner, e.g. id 1203 with
					// genre 2 gives count 3 and bg_discrip_s2_03.png; the id needs at least two
					// characters or substring throws.
					int count = Integer.parseInt(tempStr.substring(tempStr.length() - 2));
					fileName = String.format(bgFileName, ApiGameData.genre_id, count);
					ApiTraceLog.LogD("StoryIntroduction bg fileName = " + fileName);
					bgImageView.setImageBitmap(ApiBitmapByte.getBitmapFromFileName(fileName));

					// Fills the array slots by index from BUTTON_SELECTABLE_ID and gives each
					// button its explanation text.
					for (int i = 0; i < BUTTON_SELECTABLE.length; i++) {
						BUTTON_SELECTABLE[i] = (SelectableButton) AppKoiGame.FrameLayoutMain[27]
								.findViewById(BUTTON_SELECTABLE_ID[i]);
						BUTTON_SELECTABLE[i].setOnClickListener(buttonSelectableOnClickListener);
						BUTTON_SELECTABLE[i].setExplanationText(STR_EXPRANATION[i]);
					}

					// 購入済みであるか
					if (isChargeItem()) {
						// Bought story: the read button uses the paid image and the scene list
						// stays enabled; each selected image is derived from the normal one by
						// getExternalButton.
						fileName = String.format(paidButtonFileName, ApiGameData.genre_id);
						BUTTON_SELECTABLE[0].setImageBitmap(ApiBitmapByte.getBitmapFromFileName(fileName));
						BUTTON_SELECTABLE[0].setNormalBmp(ApiBitmapByte.getBitmapFromFileName(fileName));
						BUTTON_SELECTABLE[0].setOnTouchListener(buttonOnTouchListener);
						BUTTON_SELECTABLE[0].setSelectedBmp(ApiCreateWiget.getExternalButton(ApiBitmapByte
								.getBitmapFromFileName(fileName)));

						BUTTON_SELECTABLE[1].setImageBitmap(ApiBitmapByte.getBitmap(SCENE_BUTTON_FILENAME));
						BUTTON_SELECTABLE[1].setNormalBmp(ApiBitmapByte.getBitmap(SCENE_BUTTON_FILENAME));
						BUTTON_SELECTABLE[1].setOnTouchListener(buttonOnTouchListener);
						BUTTON_SELECTABLE[1].setSelectedBmp(ApiCreateWiget.getExternalButton(BUTTON_SELECTABLE[1]
								.getNormalBmp()));
					} else {
						// Not bought: the read button shows this story's buy image, e.g.
						// button_buy_s2_03.png, and the scene list is disabled with its off image,
						// so it gets no clicks.
						fileName = String.format(buyButtonFileName, ApiGameData.genre_id, count);
						ApiTraceLog.LogD("subStoryButton fileName = " + fileName);
						BUTTON_SELECTABLE[0].setImageBitmap(ApiBitmapByte.getBitmapFromFileName(fileName));
						BUTTON_SELECTABLE[0].setNormalBmp(ApiBitmapByte.getBitmapFromFileName(fileName));
						BUTTON_SELECTABLE[0].setOnTouchListener(buttonOnTouchListener);
						BUTTON_SELECTABLE[0].setSelectedBmp(ApiCreateWiget.getExternalButton(ApiBitmapByte
								.getBitmapFromFileName(fileName)));

						BUTTON_SELECTABLE[1].setEnabled(false);
						BUTTON_SELECTABLE[1].setImageBitmap(ApiBitmapByte.getBitmap(SCENE_BUTTON_OFF_FILENAME));
						BUTTON_SELECTABLE[1].setNormalBmp(ApiBitmapByte.getBitmap(SCENE_BUTTON_OFF_FILENAME));
						BUTTON_SELECTABLE[1].setOnTouchListener(buttonOnTouchListener);
						BUTTON_SELECTABLE[1].setSelectedBmp(ApiCreateWiget.getExternalButton(BUTTON_SELECTABLE[1]
								.getNormalBmp()));
					}

					infomationbar = (LinearLayout) AppKoiGame.FrameLayoutMain[27]
							.findViewById(infomationbarId);
					infomationbar.setVisibility(View.VISIBLE);

					viewExplanationText = (TextView) AppKoiGame.FrameLayoutMain[27]
							.findViewById(viewExplanationTextId);
					viewExplanationText.setTextSize(explanationFontSize);
					viewExplanationText.setTextColor(Color.parseColor("#eedbde"));
					viewExplanationText.setVisibility(View.VISIBLE);
					// The indicator is removed only after the whole screen has been built.
					ViewDlIndicator.removeIndicator();
					System.gc();
				}
			});
		}
	}

	/**
	 * Not bought: looks up the payment id under the key gstory_type_id-mainStoryOrAnother, e.g.
	 * 1203-1, and opens the purchase dialog. Bought: goes to game mode 6 when a mail address is
	 * saved, otherwise to another menu mode; both paths leave via destroy. A positive isChargeItem
	 * result was saved to preferences, so this check then makes no request.
	 */
	static void buyButtonPressed() {
		if (!isChargeItem()) {
			ViewDlPaymentChoice.setTicketIntroNumber((String) ApiGameData.paymentIdJsonObject.optString(String
					.format("%d-%d", ApiGameData.gstory_type_id, ApiGameData.mainStoryOrAnother)));
			ViewDlPaymentChoice.buyTicketDialog();
		}
		// 課金済み
		else {
			if (ApiPreferences.loadMailAddress() != null && ApiPreferences.loadMailAddress().length() > 0) {
				ApiGameData.set_flag = 0;
				ApiPackageMgr.getMainView().setNextGameMode(6);
				destroy();
			} else {
				MainView.setMenuMode(ApiCommonViewDialoga.i);
				destroy();
			}
		}
	}

	/**
	 * Resets every button other than v to unselected with its normal image; v keeps the state the
	 * caller gave it.
	 */
	public static void changeSelectable(View v) {
		for (int i = 0; i < BUTTON_SELECTABLE.length; i++) {
			if (v != BUTTON_SELECTABLE[i]) {
				BUTTON_SELECTABLE[i].setIsSelected(false);
				BUTTON_SELECTABLE[i].setImageBitmap(BUTTON_SELECTABLE[i].getNormalBmp());
			}
		}
	}

	/**
	 * Detaches listeners, recycles both bitmaps of each selectable button and nulls its slot so
	 * the next init refills it. It needs viewExplanationText still set, which is why destroy calls
	 * it before nulling that field.
	 */
	public static void clearButton() {
		returnButton.setOnTouchListener(null);
		returnButton.setOnClickListener(null);
		AppKoiGame.cleanupView(returnButton);
		for (int i = 0; i < BUTTON_SELECTABLE.length; i++) {
			BUTTON_SELECTABLE[i].setOnTouchListener(null);
			BUTTON_SELECTABLE[i].setOnClickListener(null);
			// The selected bitmap is recycled only when a normal one exists.
			if (BUTTON_SELECTABLE[i].getNormalBmp() != null) {
				BUTTON_SELECTABLE[i].getNormalBmp().recycle();
				BUTTON_SELECTABLE[i].getSelectedBmp().recycle();
			}
			AppKoiGame.cleanupView(BUTTON_SELECTABLE[i]);
			BUTTON_SELECTABLE[i] = null;
		}
		viewExplanationText.setVisibility(View.INVISIBLE);
		AppKoiGame.cleanupView(bgImageView);
	}

	/**
	 * Does nothing unless init has run. Clearing antiRollOpenFlag re-enables taps for the next
	 * screen, and nulling viewExplanationText ends the animation loop, since both listeners check
	 * it.
	 */
	public static void destroy() {
		if (ApiMenuData.initFlg) {
			if (bgBitmap != null) {
				bgBitmap.recycle();
				bgBitmap = null;
			}

			ApiMenuData.antiRollOpenFlag = false;
			infomationbar.setVisibility(View.INVISIBLE);
			AppKoiGame.cleanupView(infomationbar);
			infomationbar = null;
			clearButton();
			AppKoiGame.cleanupView(viewExplanationText);
			viewExplanationText = null;
			AppKoiGame.cleanupView(AppKoiGame.FrameLayoutMain[27]);
			AppKoiGame.removeInflater(27);
			AppKoiGame.resetInitdata();
			System.gc();
		}
	}

	/**
	 * Nothing is painted here; the screen is made of inflated views.
	 */
	public static void draw(ApiGraphics g) {

	}

	// 課金されているか
	private static boolean isChargeItem() {

		// Each check forces mainStoryOrAnother to the main story, so the payment key always ends
		// in -1.
		ApiGameData.mainStoryOrAnother = MAIN_STORY;

		// Stays true when preferences already record the purchase, so no request is made then.
		boolean isBillingSupported = true;
		byte[] byteArray = null;
		// 本編購入の場合はTrueを戻す
		if (!ApiPreferences.loadStoryBuyData(ApiGameData.gstory_type_id, ApiGameData.mainStoryOrAnother)) {
			String query;
			try {
				// The payment id for a key such as 1203-1 and the account fill url_buy_check; any
				// failure shows dialog 1043 and reports not bought.
				String temp = (String) ApiGameData.paymentIdJsonObject.opt(String.format("%d-%d",
						ApiGameData.gstory_type_id, ApiGameData.mainStoryOrAnother));
				query = String.format(ApiDlConnectData.url_buy_check, ApiGameData.account, temp);
			} catch (Exception e) {
				StackTraceElement[] ste = e.getStackTrace();
				for (int i = 0, _length = ste.length; i < _length; i++) {
					ApiTraceLog.LogE("StackTrace = " + ste[i].toString());
				}
				ApiErrorDialog.CreateDialog(1043);
				return false;
			}

			// Retries until connectErrorCount equals 3; a non-null response resets it to 0 and
			// ends the loop.
			while (3 != ApiGameData.connectErrorCount) {
				try {
					byteArray = ApiConnectMgr.httpGetData(query, false, 3037);
					if (byteArray != null) {
						ApiGameData.connectErrorCount = 0;
						break;
					} else {
						continue;
					}
				} catch (Exception e) {
					ApiTraceLog.LogV("isChargeItem：Retry");
					// Below the limit, a failed request shows the reconnect dialog and spins until
					// reconnectFlg turns true; it retries only while connectErrorFlg is false,
					// otherwise it stops.
					if (3 != ApiGameData.connectErrorCount) {
						ApiGameData.reconnectFlg = false;
						ApiErrorDialog.CreateErrorDialog(2047, 3037);
						e.printStackTrace();
						// 再接続ボタン制御変数の監視と再接続ボタン制御
						while (!ApiGameData.reconnectFlg) {
						}
						if (!ApiGameData.connectErrorFlg) {
							continue;
						}
					} else {
						ApiTraceLog.LogV("Max Connect Limit...");
						ApiGameData.connectErrorCount = 0;
						ApiErrorDialog.CreateDialog(2037);
						e.printStackTrace();
					}
					break;
				}
			}
			// The body is an integer in text form; 1 means bought, and only that result is saved,
			// so later checks skip the network.
			isBillingSupported = Integer.parseInt(new String(byteArray)) == 1;
			if (isBillingSupported) {
				ApiPreferences.saveStoryBuyData(ApiGameData.gstory_type_id, ApiGameData.mainStoryOrAnother,
						isBillingSupported);
			}
		}
		return isBillingSupported;
	}

	/**
	 * The two animations form a loop: the hold ends into the scroll and the scroll ends into the
	 * hold, until viewExplanationText is nulled.
	 */
	static AlphaAnimation exTextAlphaAnime;
	public static Animation.AnimationListener exTextAlphaAnimeListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (viewExplanationText != null) {
				viewExplanationText.startAnimation(exTextTranslateAnime);
			}
		}
	};
	private static TranslateAnimation exTextTranslateAnime;
	public static Animation.AnimationListener explanationTextListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (viewExplanationText != null) {
				viewExplanationText.startAnimation(exTextAlphaAnime);
			}
		}
	};
	/**
	 * Posts {"gstory_type_id": id} to the scenario URL, retrying like isChargeItem but without the
	 * reconnect dialog, then decodes the reply and stores its scenario_id in ApiGameData.app_name.
	 * A failure to build or parse shows dialog 1037.
	 */
	private static void getScenarioId(){
		byte[] byteArray = null;
		// URL,GET/POST,クエリを指定して送信
		JSONObject requestJson = new JSONObject();
		try {
			requestJson.put("gstory_type_id", ApiGameData.gstory_type_id);
		} catch (Exception e) {
			StackTraceElement[] ste = e.getStackTrace();
			for (int i = 0, _length = ste.length; i < _length; i++) {
				ApiTraceLog.LogE("StackTrace = " + ste[i].toString());
			}
			ApiErrorDialog.CreateDialog(1037);
		}

		while (3 != ApiGameData.connectErrorCount) {
			try {
				ApiTraceLog.LogD("b:" + requestJson);
				byteArray = ApiConnectMgr.httpPostData(ApiDlConnectData.url_substory_scenario,
						ApiGameData.ConnectCodeFlg, 3037, requestJson);
				if (byteArray != null) {
					ApiGameData.connectErrorCount = 0;
					break;
				} else {
					continue;
				}
			} catch (Exception e) {
				ApiTraceLog.LogV("getScenarioId:Retry");
				if (3 != ApiGameData.connectErrorCount) {
					// Below the limit an exception just retries; at the limit the count is reset
					// and dialog 2037 is shown.
					continue;
				}
				ApiTraceLog.LogV("Max Connect Limit...");
				ApiGameData.connectErrorCount = 0;
				ApiErrorDialog.CreateDialog(2037);
				e.printStackTrace();
				break;
			}
		}
		try {
			JSONObject responce = null;
			// returnEncodingCode turns the raw bytes into a JSON object; a null result leaves
			// app_name unchanged.
			responce = ApiCreateWiget.returnEncodingCode(byteArray);
			ApiTraceLog.LogV("byte b:" + responce);
			if (responce != null) {
				try {
					ApiGameData.app_name = responce.getString("scenario_id");
				} catch (JSONException e) {
					StackTraceElement[] ste = e.getStackTrace();
					for (int i = 0, _length = ste.length; i < _length; i++) {
						ApiTraceLog.LogE("StackTrace = " + ste[i].toString());
					}
					ApiErrorDialog.CreateDialog(1037);
				}
			}
		} catch (Exception e) {
			StackTraceElement[] ste = e.getStackTrace();
			for (int i = 0, _length = ste.length; i < _length; i++) {
				ApiTraceLog.LogE("StackTrace = " + ste[i].toString());
			}
			ApiErrorDialog.CreateDialog(1037);
		}
		System.gc();
	}

	public static void setExplanationText(View v) {
		viewExplanationText.setText(((SelectableButton) v).getExplanationText());
		// Width is text size times character count plus 20% slack, e.g. 26 px and the 16-character
		// read text give 499 px, so the text stays on one line.
		float overTerm = (float) (viewExplanationText.getTextSize() * viewExplanationText.getText().length() * 1.2);
		viewExplanationText
				.setLayoutParams(new LinearLayout.LayoutParams((int) overTerm, viewExplanationText.getHeight()));
	}

	public static void showExplanationText() {
		if (viewExplanationText != null) {
			final float defaultDuration = 0.1f;
			float bannerLength = viewExplanationText.getTextSize() * viewExplanationText.getText().length();
			// The hold time comes from ApiCommonViewDialoga.t, which setDuration reads in
			// milliseconds.
			int durationStopBanner = ApiCommonViewDialoga.t;
			viewExplanationText.setVisibility(View.VISIBLE);

			// An alpha of 1 to 1 changes nothing visible; it only holds the text still before the
			// scroll.
			exTextAlphaAnime = new AlphaAnimation(1, 1);
			exTextAlphaAnime.setDuration(durationStopBanner);
			exTextAlphaAnime.setAnimationListener(exTextAlphaAnimeListener);
			viewExplanationText.startAnimation(exTextAlphaAnime);

			// Scrolls left by the full text length over that length divided by 0.1, e.g. 26 px
			// times 16 characters is 416 px over 4160 ms. It is built after the hold starts, and
			// the hold's end listener reads this field only when it fires.
			exTextTranslateAnime = new TranslateAnimation(0f, -1
					* viewExplanationText.getTextSize()
					* viewExplanationText.getText().length(), 0f, 0f);
			exTextTranslateAnime.setDuration((int) (bannerLength / defaultDuration));
			exTextTranslateAnime.setInterpolator(new LinearInterpolator());
			exTextTranslateAnime.setAnimationListener(explanationTextListener);
		}
	}
}
