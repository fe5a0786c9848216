// Stand-in for the HMS IAP purchase answer (com.huawei.hms.iap.entity.PurchaseIntentResult): its
// status carries the payment screen's intent as the resolution.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {
    private final Status status;

    public PurchaseIntentResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
