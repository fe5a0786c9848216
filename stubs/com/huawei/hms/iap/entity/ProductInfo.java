// Stand-in for the HMS IAP product (com.huawei.hms.iap.entity.ProductInfo): id, name and price.
package com.huawei.hms.iap.entity;

/**
 * The real ProductInfo also has currency, description and other fields.
 */
public class ProductInfo {
    private final String productId;
    private final String productName;
    private final String price;

    public ProductInfo(String productId, String productName, String price) {
        this.productId = productId;
        this.productName = productName;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getPrice() {
        return price;
    }
}
