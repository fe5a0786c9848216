// Stand-in for the HMS IAP store behind IapClient. Plain and unpaid: every product asked for is
// on sale at one price, nothing is owned, and the payment screen (nothing serves it) comes back
// cancelled, unless a test calls Iap's hooks. Each owned record is InAppPurchaseData JSON signed
// SHA256withRSA with the key below, whose public half is SignatureVerifier.getPublicKey().
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class StoreClient implements IapClient {
    static final String ACTION_PAY = "com.huawei.hms.iap.pay";
    static final String EXTRA_PRODUCT_ID = "productId";
    static final String EXTRA_RETURN_CODE = "returnCode";
    static final String EXTRA_PURCHASE_DATA = "inAppPurchaseData";
    static final String EXTRA_SIGNATURE = "inAppDataSignature";
    private static final String PRICE = "¥6.00";
    private static final String PRIVATE_KEY =
            "MIIEvwIBADANBgkqhkiG9w0BAQEFAASCBKkwggSlAgEAAoIBAQCs5PWznocXhJG62SM236RFJCsuX/DW"
            + "viUBYA1LNN6fy3TUGaIpEG71F1/fnvjX2DSanud9w6UdYTaJpYmxAyV935UmSGIyPQ4g1YY+AwZetLtF"
            + "RDafm0EFt3tof1DkdSpeGRNEaKge/fkPiv/Lj/ICZqjhXBfV6sL3UGCfGwsj7KpnAWI4YotAXfyf5tM5"
            + "Dc7KpfO/9aAMsDCVysujpGnxoL9kkWsHoFvMMPCLjoqllSpTr1CbBZ0Qc3KWqA4QsKIusv9txzLDQz10"
            + "1vcy9GPctbHBqxhah/Ad2zU7wzIuLeHROyeuTRAjRn3UITdl0XtuXqIGp066Fv7H6dGNRboqGqWQKWJD"
            + "ggEAOgZZe+GvlwnbcomsDPX/gvuX65gw5cAqzumrUp9ez7GhHnZ8lQiITZc6ehtHY541DQFDpQ2zgW2U"
            + "6IvvtTkCQ8qZ9Q83GhvUp4VlOrT+aWF0fS8sRizaNj5Dz6IKWrISB4leQ5ZeKNmsz4l5fRyJVbTJT1dg"
            + "TyLcC0HCUYT0Z94b2xH96bqtehI2zEHdQVkW5ZuK63CVL8KWNhrj0n7db37RUDC+LAxwo944JTuz8jA3"
            + "watzCz07bDMBVTBfYVYov3b0vH/J4YUYX11HsM82XFBFTnhaKLt61zyT6cUu8RSJo8WWeCqE/zgUdr14"
            + "zvatrmB5mYWFun0b9NYO+Wgf6iSQdCRrtCcUT5WYglU8moEi9AB5KbKyv9cK+uF0QWdOu795dEIjBzjm"
            + "Y04WSupgmIahHs/rBheFrNqP8mfR2dwNcFyTjUAVC4m2+MUv3A/gd4hvknLdaOgyeU/tBAhm0zDo8Ywu"
            + "olKFpT5gisWm9v34060NLB3J8fLkKeEgh4eka06hOpIIeCLS4lUIWopwAGga6FKPYCBbyUyVXuzJTWvf"
            + "YXYdP2Wcom4qhv1UwlqrUk251dNQn8gN5yg1ctHAXDLPkD9/WUH3ubyxuUF2PvzVgvWKwheKe1nGs9Y4"
            + "LgEKzSbX1YRKfE5dIslDYkkfnoc4HecLExlJT3Pn0cZ0d1PrC5/pSsvN8dZLhUKpJJx2Bb1sYxxBPrba"
            + "WgtvqylPFlOToIzIifwXLLdeRsXa2cbROadRb2/9nCq0qKm5VAQATQqqpmagUjzPo0dOUJtMv6PfPyr/"
            + "jGiZWT0h56kzgwTGbHg1gkdhk+MOeylOytdYVX3BHsfM2BgPoCP9Xu9vHQnxMzjyMod26wvlVcITiLXV"
            + "Euvf7lJe1ntkJvvAlo1WV6DqOrmXF23QOHea+zXZScT0H+WLQxNjzFauhC4QB/tyoNV3dMPIRZhWd3GE"
            + "z5rLgUNuHkT397HPd9bhODHr9ep4ky8Moi3ulsgHLAX9vEo+rZfeXhSxxxVMh4dsfxe0GFteIun1KBwB"
            + "1LSSjzGxzJUVgONcvp2xtayrMMxI9EUe7DzG3EjbyOgk8cQrA1mjsqnw+egUzbsPgsUzSORHzpEPI9u/"
            + "xrTR4qTzfiulMhyrSxRNHZcnN27wUC2C5FRHUmRJPrJ7Ohlnc5vYNWw4m3CYpdFInzRaVIS6+CBdT95m"
            + "XEE3ZqHVAF2XtLGiydWyxmN4MF==";

    static boolean signedIn = true;
    private static final List<String> ownedIds = new ArrayList<>();
    private static final List<String> ownedData = new ArrayList<>();
    private static final List<String> ownedSignatures = new ArrayList<>();

    private final Activity activity;

    StoreClient(Activity activity) {
        this.activity = activity;
    }

    /** Records the product as owned; returns its purchase data and signature. */
    static String[] addOwned(String productId, boolean signed) {
        String data;
        try {
            // The record holds only these five fields; the real store's purchase data also carries
            // others, such as orderId and packageName.
            data = new JSONObject()
                    .put("productId", productId)
                    .put("kind", PriceType.IN_APP_NONCONSUMABLE)
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("purchaseTime", System.currentTimeMillis())
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // An unsigned record carries a signature made over other data, so it does not verify.
        String signature = sign(signed ? data : data + " ");
        ownedIds.add(productId);
        ownedData.add(data);
        ownedSignatures.add(signature);
        return new String[] {data, signature};
    }

    static void reset() {
        signedIn = true;
        ownedIds.clear();
        ownedData.clear();
        ownedSignatures.clear();
    }

    private static String sign(String content) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(keyFactory.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Task<IsEnvReadyResult> isEnvReady() {
        // Only this flag is checked; the real store can also fail here for other reasons, such as
        // an unsupported service region.
        if (signedIn) {
            return Tasks.fromResult(new IsEnvReadyResult());
        }
        Intent signIn = HuaweiIdAuthManager.getService(activity, HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM).getSignInIntent();
        return Tasks.fromException(new IapApiException(new Status(OrderStatusCode.ORDER_HWID_NOT_LOGIN, signIn)));
    }

    @Override
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        if (ownedIds.isEmpty()) {
            // Nothing owned: the result carries no lists.
            return Tasks.fromResult(new OwnedPurchasesResult(null, null, null));
        }
        return Tasks.fromResult(new OwnedPurchasesResult(new ArrayList<>(ownedIds), new ArrayList<>(ownedData),
                new ArrayList<>(ownedSignatures)));
    }

    @Override
    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> products = new ArrayList<>();
        // Every id asked for comes back, with the fixed price and a name split from the id; the
        // real store returns only products configured for the app, each with its own name and
        // price.
        for (String id : req.getProductIds()) {
            // "SkinTheLeavesNO" is named "Skin The Leaves NO".
            products.add(new ProductInfo(id, id.replaceAll("([a-z])([A-Z])", "$1 $2"), PRICE));
        }
        return Tasks.fromResult(new ProductInfoResult(products));
    }

    @Override
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        if (ownedIds.contains(req.getProductId())) {
            return Tasks.fromException(new IapApiException(new Status(OrderStatusCode.ORDER_PRODUCT_OWNED)));
        }
        Intent payment = new Intent(ACTION_PAY).putExtra(EXTRA_PRODUCT_ID, req.getProductId());
        return Tasks.fromResult(new PurchaseIntentResult(new Status(OrderStatusCode.ORDER_STATE_SUCCESS, payment)));
    }

    @Override
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        if (data == null) {
            return new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_CANCEL, null, null);
        }
        return new PurchaseResultInfo(data.getIntExtra(EXTRA_RETURN_CODE, OrderStatusCode.ORDER_STATE_CANCEL),
                data.getStringExtra(EXTRA_PURCHASE_DATA), data.getStringExtra(EXTRA_SIGNATURE));
    }
}
