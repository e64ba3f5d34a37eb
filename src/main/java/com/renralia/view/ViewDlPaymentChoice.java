/*
 * Runs the ticket purchase selection screen: click and touch listeners for the ticket and back
 * buttons, a purchase confirmation dialog and a website confirmation dialog. Each click posts its
 * work onto the app's handler, so screen changes and dialogs run from that handler's queue rather
 * than inside the listener call. A ticket click stores the matching product id through
 * setTicketIntroNumber before buyTicketDialog opens, so a later getTicketIntroNumber returns the
 * ticket picked last. The back and rule-page paths leave the screen by changing the menu or game
 * mode and then calling destroy.
 */
package com.renralia.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDlConnectData;
import com.renralia.api.ApiDlGetAheadTicketData;
import com.renralia.api.ApiGraphics;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiMenuData;
import com.renralia.api.ApiPackageMgr;
import com.renralia.define.define;
import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.g.tohik.MainView;
import com.renralia.g.tohik.R;

public class ViewDlPaymentChoice {

	private static final int[] Button_Drawable_Id = { R.drawable.button_back };
	public static ImageButton buttonTicket1 = null;
	public static ImageButton buttonTicket2 = null;
	public static ImageButton buttonTicket3 = null;
	public static ImageButton buttonTicket4 = null;
	public static ImageButton buttonTicket5 = null;
	public static ImageButton buttonTicket6 = null;
	public static Button buttonTicket7 = null;
	public static ImageButton buttonTicket8 = null;

	/**
	 * Index order matters: entries 0 to 4 map to producId[0] to producId[4] in the click listener,
	 * and the last two entries are both treated as back buttons; buttonTicket7 is a Button, is
	 * absent here, and has its own listener field, Ticket7OnClickListener.
	 */
	static ImageButton[] Image_Button = { 
		buttonTicket1,
		buttonTicket2,
		buttonTicket3,
		buttonTicket4,
		buttonTicket5,
		buttonTicket6, 
		buttonTicket8 };
	/**
	 * Sized to the ticket entries only: 7 array entries minus the 2 back entries gives 5 bitmaps,
	 * indexed in step with Image_Button 0 to 4.
	 */
	private static Bitmap[] Ticket_Bitmap = new Bitmap[Image_Button.length - 2];
	private static String ticket_intro_number;
	public static boolean return_dispFlag = false;


	public static void init(ApiGraphics graphics) {
	}

	public static void draw(ApiGraphics graphics) {
	}

	public static void destroy() {
	}

	public static View.OnClickListener buttonOnClickListener = new View.OnClickListener() {

		public void onClick(View view) {
			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
				public void run() {
					// Matching is by reference, so only the exact view object stored in
					// Image_Button counts; for example a tap on entry 2 plays se_04, stores
					// producId[2] and opens the purchase dialog.
					if (view == Image_Button[0]) {
						ApiMediaMgr.startSoundEffect("se_04.ogg");
						setTicketIntroNumber(ApiDlGetAheadTicketData.producId[0]);
						buyTicketDialog();
					} else if (view == Image_Button[1]) {
						ApiMediaMgr.startSoundEffect("se_04.ogg");
						setTicketIntroNumber(ApiDlGetAheadTicketData.producId[1]);
						buyTicketDialog();
					} else if (view == Image_Button[2]) {
						ApiMediaMgr.startSoundEffect("se_04.ogg");
						setTicketIntroNumber(ApiDlGetAheadTicketData.producId[2]);
						buyTicketDialog();
					} else if (view == Image_Button[3]) {
						ApiMediaMgr.startSoundEffect("se_04.ogg");
						setTicketIntroNumber(ApiDlGetAheadTicketData.producId[3]);
						buyTicketDialog();
					} else if (view == Image_Button[4]) {
						ApiMediaMgr.startSoundEffect("se_04.ogg");
						setTicketIntroNumber(ApiDlGetAheadTicketData.producId[4]);
						buyTicketDialog();
					} else if (view == Image_Button[5] 
							|| view == Image_Button[6]) {// 戻る
						// Both back entries share this path: play se_02, reset the indicator,
						// switch to menu mode 0 and release this screen.
						ApiMediaMgr.startSoundEffect("se_02.ogg");
						
						ViewDlIndicator.setIndicator();
						MainView.setMenuMode(0);
						ViewDlPaymentChoice.destroy();
					}
				}
			});
		}
	};

	public static View.OnTouchListener buttonOnTouchListener = new View.OnTouchListener() {

		public boolean onTouch(View view, MotionEvent event) {
			// Swaps in the pressed image on ACTION_DOWN and restores the normal image on
			// ACTION_UP; other actions leave the image unchanged.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				for (int i = 0; i < Image_Button.length; i++) {
					if (view == Image_Button[i]) {
						// Indexes 0 to 4 fall below length - 2 and use the ticket bitmap at the
						// same index; 5 and 6 take the else branch.
						if (i < Image_Button.length - 2) {
							Image_Button[i].setImageBitmap(ApiCreateWiget
									.getOnButton(Ticket_Bitmap[i]));
						} else {
							// Both back entries (indexes 5 and 6) show the one back drawable.
							Image_Button[i]
									.setImageBitmap(ApiCreateWiget
											.getOnButton(ApiBitmapByte
													.getBitmap(Button_Drawable_Id[0])));
						}
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				for (int i = 0; i < Image_Button.length; i++) {
					if (view == Image_Button[i]) {
						if (i < Image_Button.length - 2) {
							Image_Button[i].setImageBitmap(Ticket_Bitmap[i]);
						} else {
							Image_Button[i]
									.setImageBitmap(ApiBitmapByte
											.getBitmap(Button_Drawable_Id[0]));
						}
					}
				}
			}
			// Returning false leaves the event unconsumed, so the click listener still receives
			// the tap.
			return false;
		}
	};

	public static void buyTicketDialog() {
		ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ApiPackageMgr.getAppKoiGame());
				builder.setMessage(define.PURCHASE_MSG);
				builder.setPositiveButton(define.COMMON_PURCHASE,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// Both buttons clear antiRollOpenFlag; with setCancelable(false)
								// the back key or an outside tap cannot close the dialog and skip
								// this reset.
								ApiMenuData.antiRollOpenFlag = false;
								// Confirming moves the main view to game mode 9; the product id
								// stored by setTicketIntroNumber stays in place for later reads.
								ApiPackageMgr.getMainView()
										.setNextGameMode(9);
							}
						});
				builder.setNegativeButton(define.COMMON_NO,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								ApiMenuData.antiRollOpenFlag = false;
							}
						});
				builder.setCancelable(false);
				builder.create().show();
			}
		});
	};

	/**
	 * Overwrites the single stored id; before any ticket is chosen getTicketIntroNumber returns
	 * null.
	 */
	public static void setTicketIntroNumber(String id) {
		ticket_intro_number = id;
	}

	public static String getTicketIntroNumber() {
		return ticket_intro_number;
	}

	/**
	 * Opens the rule page directly, without the question webDialog asks: sets the URI, switches to
	 * game mode ApiCommonViewDialoga.e and releases this screen.
	 */
	public static View.OnClickListener Ticket7OnClickListener = new View.OnClickListener() {

		public void onClick(View view) {
			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
				public void run() {
					ApiMediaMgr.startSoundEffect("se_04.ogg");
					ViewWebSite.setUri(ApiDlConnectData.url_rule_preca);
					ApiPackageMgr.getMainView().setNextGameMode(
							ApiCommonViewDialoga.e);
					ViewDlPaymentChoice.destroy();
				}
			});
		}
	};

	/**
	 * Asks before showing the same rule page; Yes does what Ticket7OnClickListener does, No does
	 * nothing, and setCancelable(true) lets a back-key dismissal act like No.
	 */
	public static void webDialog() {
		ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ApiPackageMgr.getAppKoiGame());
				builder.setMessage(define.EXPRESSION_WEBSITE_MSG);
				builder.setPositiveButton(define.COMMON_YES,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								ViewWebSite
										.setUri(ApiDlConnectData.url_rule_preca);
								ApiPackageMgr.getMainView().setNextGameMode(
										ApiCommonViewDialoga.e);
								ViewDlPaymentChoice.destroy();
							}
						});
				builder.setNegativeButton(define.COMMON_NO,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.setCancelable(true);
				builder.create().show();
			}
		});
	};
}
