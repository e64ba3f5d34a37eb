package com.renralia.g.tohik;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Takes each push message that GCMIntentService receives; the status-bar notification itself is
 * posted by GCMIntentService.
 */
public class GCMNotificationService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			Log.d("push message", String.valueOf(intent.getStringExtra("message")));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
