/*
 * Receives GCM push messages and turns each received message into a status-bar notification.
 * onMessage handles only the RECEIVE action: it passes the "message" text to
 * GCMNotificationService and posts a notification that opens AppKoiGame with the extra
 * "notification" set to true. Registration only logs the id, and unregister and error events are
 * ignored.
 */
package com.renralia.g.tohik;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.renralia.api.ApiActivityMgr;
import com.renralia.define.define;
import com.renralia.dialog.ApiCommonViewDialoga;

public class GCMIntentService extends GCMBaseIntentService {
	
	static {
		ApiCommonViewDialoga.a();
	}
	
    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
      Log.d("registration id:", registrationId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
    		String message = intent.getStringExtra("message");
	        // プッシュメッセージ受信
			Intent msgintent = new Intent(getApplicationContext(), GCMNotificationService.class);
			msgintent.putExtra("message", message);
			startService(msgintent);

			// Notificationマネージャを取得
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
			// The notification uses the fixed text define.NOTIFICATION_MESSAGE as its ticker, and
			// the pushed message becomes its body text in the call below.
			Notification notification = new Notification(R.drawable.icon_144, define.NOTIFICATION_MESSAGE, System.currentTimeMillis());
			Intent notificationIntent = new Intent(getApplication(), AppKoiGame.class);
			notificationIntent.putExtra("notification", true);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
			// The title comes from the app_name string, read through the activity that
			// ApiActivityMgr holds.
			notification.setLatestEventInfo(getApplication(), ApiActivityMgr.getActivity().getString(R.string.app_name), message , contentIntent);
			// Every message is posted under the same id, so a new message replaces the
			// notification of the previous one.
			manager.notify(R.string.app_name, notification);
		}
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
    }

    @Override
    protected void onError(Context context, String errorId) {
    }

}
