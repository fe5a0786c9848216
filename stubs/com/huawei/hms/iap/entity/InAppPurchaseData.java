// Stand-in for the HMS IAP purchase record (com.huawei.hms.iap.entity.InAppPurchaseData): reads
// the JSON the store stand-in signs.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final String productId;
    private final int purchaseState;

    public InAppPurchaseData(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        productId = object.getString("productId");
        purchaseState = object.getInt("purchaseState");
    }

    public String getProductId() {
        return productId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public static class PurchaseState {
        public static final int PURCHASED = 0;
    }
}
