// Stand-in for the HMS IAP purchase request (com.huawei.hms.iap.entity.PurchaseIntentReq). The
// store stand-in sells non-consumables only, so the price type changes nothing.
package com.huawei.hms.iap.entity;

public class PurchaseIntentReq {
    private String productId;

    public void setPriceType(int priceType) {
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
