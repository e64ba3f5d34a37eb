// Stand-in for the old Google Cloud Messaging client library (com.google.android.gcm), which no
// registry serves. It keeps the registration id on the device and hands registrations to the
// app's GCMIntentService, as the library's broadcast would; no push server is contacted.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {
    static final String PREFERENCES = "com.google.android.gcm";
    static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** Every device here can receive messages. */
    public static void checkDevice(Context context) {
    }

    /** The manifest is checked by the build. */
    public static void checkManifest(Context context) {
    }

    /** The stored registration id, or "" when the app is not registered. */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
    }

    /** Registers at once with a new id and tells the app's GCMIntentService. */
    public static void register(Context context, String... senderIds) {
        String regId = "standin-" + UUID.randomUUID();
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, regId).commit();
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
        GCMBroadcastReceiver.deliver(context, intent);
    }

    public static void onDestroy(Context context) {
    }
}
