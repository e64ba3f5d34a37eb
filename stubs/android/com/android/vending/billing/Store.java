// Stand-in for the store (Google Play billing), which cannot be had here; compiled with the app.
// It has only the call BillingMain makes. It answers unpaid: no purchase goes through. Only test
// code may make it answer paid, by setting the private field "paid" (by reflection).
package com.android.vending.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class Store {
    /** The purchase went through; the result carries the store's receipt. */
    public static final int PURCHASED = 0;
    /** The player left the store without buying. */
    public static final int CANCELED = 1;
    /** The payment did not go through. */
    public static final int NOT_PAID = 2;

    private static volatile boolean paid;

    private Store() {
    }

    /** What the store answers to one purchase. */
    public static final class Result {
        public final int code;
        public final String sku;
        /** The purchase data the game server registers, or null when nothing was bought. */
        public final String receipt;

        Result(int code, String sku, String receipt) {
            this.code = code;
            this.sku = sku;
            this.receipt = receipt;
        }
    }

    public interface Callback {
        void onResult(Result result);
    }

    /** Asks the store to buy sku for the activity; the answer comes later on the UI thread. */
    public static void purchase(Activity activity, final String sku, final Callback callback) {
        final Result result = paid
                ? new Result(PURCHASED, sku, "{\"orderId\":\"" + UUID.randomUUID() + "\",\"productId\":\"" + sku + "\",\"purchaseState\":0}")
                : new Result(NOT_PAID, sku, null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
