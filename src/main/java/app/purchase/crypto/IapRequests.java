/*
 * Wraps three store requests (owned purchases, product details and a purchase intent) and one
 * helper that opens the payment screen. Each request method fills a request object with the price
 * type and its own field, starts the call on the given IapClient, and passes the returned task to
 * deliver. deliver forwards either the result or the exception to the caller's ResultCallback. The
 * class keeps no state, so calls are independent and can be made in any order.
 * startPurchaseResolution takes a Status, such as one from a purchase intent result, and hands it
 * to the activity.
 */
package app.purchase.crypto;

import android.app.Activity;
import android.content.IntentSender;
import android.util.Log;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.support.api.client.Status;

import java.util.List;

/**
 * Builds each IAP request and hands the task's outcome to a ResultCallback.
 */
public class IapRequests {
    private static final String TAG = "IapRequests";

    /**
     * A null continuationToken asks for the first page.
     */
    public static void obtainOwnedPurchases(IapClient iapClient, int priceType, String continuationToken,
                                            ResultCallback<OwnedPurchasesResult> callback) {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(priceType);
        req.setContinuationToken(continuationToken);
        // deliver only attaches listeners, so this method returns at once and the result arrives
        // later through the callback.
        deliver(iapClient.obtainOwnedPurchases(req), callback);
    }

    public static void obtainProductInfo(IapClient iapClient, List<String> productIds, int priceType,
                                         ResultCallback<ProductInfoResult> callback) {
        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(priceType);
        req.setProductIds(productIds);
        deliver(iapClient.obtainProductInfo(req), callback);
    }

    public static void createPurchaseIntent(IapClient iapClient, String productId, int priceType,
                                            ResultCallback<PurchaseIntentResult> callback) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setPriceType(priceType);
        req.setProductId(productId);
        deliver(iapClient.createPurchaseIntent(req), callback);
    }

    /**
     * Opens the screen the status asks for (payment); its outcome comes back to the activity's
     * onActivityResult under reqCode. A status without a resolution does nothing.
     */
    public static void startPurchaseResolution(Activity activity, Status status, int reqCode) {
        // With a null status or one that has no resolution, nothing opens, so the activity's
        // onActivityResult never sees reqCode for this attempt.
        if (status == null || !status.hasResolution()) {
            Log.e(TAG, "status has no resolution");
            return;
        }
        try {
            status.startResolutionForResult(activity, reqCode);
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "startResolutionForResult: " + e.getMessage());
        }
    }

    /**
     * The success listener passes the typed result to onSuccess, and the failure listener passes
     * the task's exception to onFailure. The callback therefore sees the outcome without depending
     * on the Task API.
     */
    private static <T> void deliver(Task<T> task, final ResultCallback<T> callback) {
        task.addOnSuccessListener(new OnSuccessListener<T>() {
            @Override
            public void onSuccess(T result) {
                callback.onSuccess(result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }
}
