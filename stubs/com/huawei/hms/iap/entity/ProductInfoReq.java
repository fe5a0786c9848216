// Stand-in for the HMS IAP product info request (com.huawei.hms.iap.entity.ProductInfoReq). The
// store stand-in sells non-consumables only, so the price type changes nothing.
package com.huawei.hms.iap.entity;

import java.util.List;

public class ProductInfoReq {
    private List<String> productIds;

    public void setPriceType(int priceType) {
    }

    public void setProductIds(List<String> productIds) {
        this.productIds = productIds;
    }

    public List<String> getProductIds() {
        return productIds;
    }
}
