package com.renralia.api.billing;

import android.app.Activity;

/**
 * Buys one store item for the game (started from AppKoiGame.appBilling).
 */
public class BillingMain extends Activity {
}
