package app.purchase.crypto;

import android.app.Activity;

import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.OrderStatusCode;

public class IapErrorCodes {
    /**
     * The store's status code for an IapApiException; any other failure counts as
     * ORDER_STATE_FAILED.
     */
    public static int getReturnCode(Activity activity, Exception e) {
        if (e instanceof IapApiException) {
            return ((IapApiException) e).getStatusCode();
        }
        return OrderStatusCode.ORDER_STATE_FAILED;
    }
}
