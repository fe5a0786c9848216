// Stand-in for the HMS IAP owned purchases request (com.huawei.hms.iap.entity.OwnedPurchasesReq).
// The store stand-in holds non-consumables only and answers in one page, so neither the price
// type nor the continuation token changes its answer.
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    public void setPriceType(int priceType) {
    }

    public void setContinuationToken(String continuationToken) {
    }
}
