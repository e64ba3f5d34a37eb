/*
 * Shows a banner popup with a close button and a link button, and tears it down again. init
 * records the current time as the popup display date, then on the app's handler inflates the
 * layout, sets the banner and binds both buttons to the shared touch and click listeners. Clicks
 * are gated by ApiMenuData.antiRollOpenFlag, so further taps are ignored until destroy or the No
 * button of webDialog clears it. destroy frees the views, clears both anti-roll flags and sets
 * popUpEndFlag.
 */
package com.renralia.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiGraphics;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiMenuData;
import com.renralia.api.ApiPackageMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.define.define;
import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.g.tohik.AppKoiGame;
import com.renralia.g.tohik.R;

public class ViewDlPopUp {

	private static ImageButton buttonReturn = null;
	private static ImageButton eachlink = null;

	private static ImageView link = null;

	static public Bitmap lead_link;

	public static boolean popUpEndFlag = false;
	/**
	 * Parallel to Image_Button: index 0 is the close button, index 1 the link; init fills
	 * Image_Button in this order.
	 */
	private static final int[] Button_View_Id = { R.id.browser_back,
			R.id.eachlink };
	private static final int[] Button_Drawable_Id = { R.drawable.button_close };
	public static ImageButton[] Image_Button = { 
		buttonReturn,
		eachlink
		 };

	public static void init(ApiGraphics graphics) {
		// Saved before the handler post, so the date is stored even though the views are inflated
		// later.
		ApiPreferences.saveDispPopUpDate(System.currentTimeMillis());
		
		ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
			public void run() {
				int id = ApiCommonViewDialoga.x;
				AppKoiGame.setInflater(id);
				link = (ImageView) AppKoiGame.FrameLayoutMain[id]
						.findViewById(R.id.popup_banner);

				// lead_link must be assigned before this runnable runs; the banner shows whatever
				// value the field holds at that moment.
				link.setImageBitmap(lead_link);

				for (int i = 0; i < Image_Button.length; i++) {

					Image_Button[i] = (ImageButton) AppKoiGame.FrameLayoutMain[id]
							.findViewById(Button_View_Id[i]);
					Image_Button[i]
							.setOnTouchListener(buttonOnTouchListener);
					Image_Button[i].setOnClickListener(buttonOnClickListener);
				}
			}
		});
	}

	public static void draw(ApiGraphics graphics) {
	}

	public static void destroy() {
		for (int i = 0; i < Image_Button.length; i++) {
			// Each lookup is guarded by a null check on layout slot 28, so destroy can run when
			// that slot is empty.
			if (AppKoiGame.FrameLayoutMain[28] != null) {
				AppKoiGame.cleanupView(AppKoiGame.FrameLayoutMain[28]
						.findViewById(Button_View_Id[i]));

			}
			if (Image_Button[i] != null) {
				Image_Button[i] = null;
			}
		}
		if (AppKoiGame.FrameLayoutMain[28] != null) {
			AppKoiGame.removeInflater(28);
		}
		
		// Clearing antiRollOpenFlag here reopens click handling, which is how the close path
		// releases the gate.
		ApiMenuData.antiRollOpenFlag = false;
		ApiMenuData.antiRollCloseFlag = false;
		
		popUpEndFlag = true;
	}

	public static View.OnTouchListener buttonOnTouchListener = new View.OnTouchListener() {

		public boolean onTouch(View view, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The loop stops at length - 1, so only the close button at index 0 gets a pressed
				// image, matching the single entry in Button_Drawable_Id.
				for (int i = 0; i < Image_Button.length - 1; i++) {
					if (view == Image_Button[i]) {
						((ImageView) view)
								.setImageBitmap(ApiCreateWiget
										.getOnButton(ApiBitmapByte
												.getBitmap(Button_Drawable_Id[i])));

					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				for (int i = 0; i < Image_Button.length - 1; i++) {
					if (view == Image_Button[i]) {
						((ImageView) view).setImageBitmap(ApiBitmapByte
								.getBitmap(Button_Drawable_Id[i]));
					}
				}
			}

			// Returning false leaves the event unconsumed, so the click listener still fires.
			return false;
		}
	};

	public static View.OnClickListener buttonOnClickListener = new View.OnClickListener() {

		public void onClick(View view) {
			// The flag is set before the post, so a second tap arriving before the runnable runs
			// is dropped.
			if(!ApiMenuData.antiRollOpenFlag){
				ApiMenuData.antiRollOpenFlag = true;
				ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
					
					public void run() {
						if (view == Image_Button[0]) {//	閉じる
							ApiMediaMgr.startSoundEffect("se_02.ogg");
							ViewDlPopUp.destroy();
						}
						
						if (view == Image_Button[1]) {//	リンク
							ApiMediaMgr.startSoundEffect("se_01.ogg");
							
							// Key 4 of lead_img_url_map supplies the link target; the URI is set
							// before the dialog asks and stays set if the user answers No.
							AppKoiGame.setUri(ApiGameData.lead_img_url_map.get(4));
							
							ViewDlPopUp.webDialog(view);
						}
					}
				});
			}
		}
	};

	public static void webDialog(final View view){
		ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ApiPackageMgr.getAppKoiGame());
				builder.setMessage("WEBサイトを表示しますか？");
				builder.setPositiveButton(define.COMMON_YES,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
								// Yes switches to game mode ApiCommonViewDialoga.b, then destroys
								// both this popup and the title view; destroy clears
								// antiRollOpenFlag.
								ApiPackageMgr.getMainView().setNextGameMode(
										ApiCommonViewDialoga.b);
								ViewDlPopUp.destroy();
								ViewDlTitle.destroy();
							}
						});
				builder.setNegativeButton(define.COMMON_NO,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								ApiMenuData.antiRollOpenFlag = false;
							}
						});
				// Not cancelable, so the gate flag stays set until Yes or No is pressed.
				builder.setCancelable(false);
				builder.create().show();
			}
		});
	}
}
