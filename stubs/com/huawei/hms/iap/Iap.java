// Stand-in for the HMS IAP entry point (com.huawei.hms.iap.Iap). Gives the store stand-in
// (StoreClient), which answers unpaid; the test hooks below are the only way to sign out, own
// or pay for something.
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;

public class Iap {
    public static IapClient getIapClient(Activity activity) {
        return new StoreClient(activity);
    }

    /** Test hook: while false, isEnvReady fails with ORDER_HWID_NOT_LOGIN. */
    public static void setSignedIn(boolean signedIn) {
        StoreClient.signedIn = signedIn;
    }

    /** Test hook: records the product as owned, correctly signed. */
    public static void addOwnedPurchase(String productId) {
        StoreClient.addOwned(productId, true);
    }

    /** Test hook: records the product as owned with a signature that does not verify. */
    public static void addUnsignedPurchase(String productId) {
        StoreClient.addOwned(productId, false);
    }

    /** Test hook: pays for the payment intent's product; returns the payment screen's result. */
    public static Intent pay(Intent paymentIntent) {
        String[] record = StoreClient.addOwned(paymentIntent.getStringExtra(StoreClient.EXTRA_PRODUCT_ID), true);
        return new Intent()
                .putExtra(StoreClient.EXTRA_RETURN_CODE, 0)
                .putExtra(StoreClient.EXTRA_PURCHASE_DATA, record[0])
                .putExtra(StoreClient.EXTRA_SIGNATURE, record[1]);
    }

    /** Test hook: nothing owned, signed in. */
    public static void reset() {
        StoreClient.reset();
    }
}
