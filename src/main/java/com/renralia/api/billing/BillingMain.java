package com.renralia.api.billing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.vending.billing.Store;
import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiTraceLog;
import com.renralia.g.tohik.AppKoiGame;

import org.json.JSONObject;

/**
 * Buys one store item for the game (started from AppKoiGame.appBilling). Asks the store for
 * ITEM_ID; a purchase is registered with the game server under DOMAIN for DLAP_UID. Every way out
 * returns to AppKoiGame with "CHARCTOR_SELECT_SKIP", which routes back to the screen the purchase
 * started from.
 */
public class BillingMain extends Activity {
	private static final String RECEIPT_PATH = "/php/billing/comfirm_ggl_receipt.php/?";
	private boolean returned = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		Store.purchase(this, intent.getStringExtra("ITEM_ID"), new Store.Callback() {
			@Override
			public void onResult(final Store.Result result) {
				if (result.code != Store.PURCHASED) {
					ApiTraceLog.LogD("billing not purchased: " + result.code);
					backToGame();
					return;
				}
				// The server call blocks, so it runs off the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						registerReceipt(intent, result);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								backToGame();
							}
						});
					}
				}).start();
			}
		});
	}

	private static void registerReceipt(Intent intent, Store.Result result) {
		try {
			JSONObject request = new JSONObject();
			request.put("dlap_uid", intent.getStringExtra("DLAP_UID"));
			request.put("product_id", intent.getStringExtra("M_ITEM"));
			request.put("item_id", intent.getStringExtra("ITEM_ID"));
			request.put("chara_id", intent.getStringExtra("CHARA_ID"));
			request.put("receipt", result.receipt);
			ApiConnectMgr.httpPostData(intent.getStringExtra("DOMAIN") + RECEIPT_PATH, false, 0, request);
		} catch (Exception e) {
			// Not registered: the profile's buy check keeps the story locked.
			ApiTraceLog.LogE("billing receipt not registered: " + e);
		}
	}

	@Override
	public void onBackPressed() {
		backToGame();
	}

	private void backToGame() {
		if (returned) {
			return;
		}
		returned = true;
		Intent intent = new Intent(getApplication(), AppKoiGame.class);
		intent.setData(Uri.parse("CHARCTOR_SELECT_SKIP"));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
