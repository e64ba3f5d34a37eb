// Stand-in for the old Google Cloud Messaging client library (com.google.android.gcm), which no
// registry serves: the receiver that hands GCM broadcasts to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        deliver(context, intent);
    }

    static void deliver(Context context, Intent intent) {
        intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".GCMIntentService"));
        context.startService(intent);
    }
}
