/*
 * Activity that shows six non-consumable board skins, marks the ones the user owns, and either
 * applies an owned skin or starts a purchase for one not yet owned. onCreate pages through owned
 * purchases with continuation tokens, and each page goes to handleOwnedPurchases. That method
 * verifies each signature, records the owned skin IDs in purchasedProductIds and then calls
 * queryProductInfo, whose result showProducts turns into a list. A click either saves the skin to
 * the default preferences and closes, or calls startPurchase, whose outcome comes back through
 * onActivityResult under REQ_CODE_BUY. checkEnvReady runs beside this and can start a sign-in
 * under REQ_CODE_LOGIN.
 */
package com.huawei.iapdemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import app.purchase.crypto.IapErrorCodes;
import app.purchase.crypto.IapRequests;
import app.purchase.crypto.ResultCallback;
import app.purchase.crypto.SignatureVerifier;
import app.purchase.ui.ProductAdapter;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.lemon.chess.ChessMain;

import java.util.ArrayList;
import java.util.List;

import net.uuapps.play.chinachess.huawei.R;

import org.json.JSONException;

public class NonConsumptionActivity extends AppCompatActivity {
    /**
     * Created in onCreate before any query; every IapRequests call in this class goes through this
     * client.
     */
    private IapClient iapClient;

    /**
     * Replaced with a new adapter each time showProducts runs.
     */
    private ProductAdapter adapter;
    private LinearLayout hasOwnedLayout;
    private ListView productListView;

    private String logTag = "NonConsumptionActivity";
    private List<ProductInfo> productInfoList = new ArrayList<>();

    private boolean hasOwnedProduct = false;

    /**
     * Owned skin IDs collected from verified purchases, handed to each new ProductAdapter and
     * scanned on item click; cleared only when the first page of owned purchases arrives.
     */
    List<String> purchasedProductIds = new ArrayList<>();

    /**
     * Pairs data entry i with signature entry i, so both lists are read by the same index. An
     * entry is recorded only if its signature verifies, its JSON parses, its state is PURCHASED
     * and its ID is one of the six skins. Both branches end in queryProductInfo, so the product
     * list still loads when the result is null.
     */
    private void handleOwnedPurchases(OwnedPurchasesResult result) {
        if (result != null && result.getInAppPurchaseDataList() != null) {
            List<String> inAppPurchaseDataList = result.getInAppPurchaseDataList();
            List<String> inAppSignature = result.getInAppSignature();
            for (int i = 0; i < inAppPurchaseDataList.size(); i++) {
                // A failed check logs and skips only this entry; the loop goes on with the rest.
                boolean success = SignatureVerifier.verify(inAppPurchaseDataList.get(i),
                        inAppSignature.get(i), SignatureVerifier.getPublicKey());
                if (success) {
                    try {
                        InAppPurchaseData data = new InAppPurchaseData(inAppPurchaseDataList.get(i));
                        // Entries in any other purchase state are parsed but not recorded as
                        // owned.
                        if (data.getPurchaseState() == InAppPurchaseData.PurchaseState.PURCHASED) {
                            // These six IDs match the list in queryProductInfo; an owned product
                            // with any other ID is not added.
                            if("skinLinen".equals(data.getProductId())){
                                hasOwnedProduct=true;
                                purchasedProductIds.add(data.getProductId());
                            }
                            if("SkinTheLeavesNO".equals(data.getProductId())){
                                hasOwnedProduct=true;
                                purchasedProductIds.add(data.getProductId());
                            }
                            if("SkinSapphireBlue".equals(data.getProductId())){
                                hasOwnedProduct=true;
                                purchasedProductIds.add(data.getProductId());
                            }
                            if("skinlotus".equals(data.getProductId())){
                                hasOwnedProduct=true;
                                purchasedProductIds.add(data.getProductId());
                            }
                            if("skinpaperNO".equals(data.getProductId())){
                                hasOwnedProduct=true;
                                purchasedProductIds.add(data.getProductId());
                            }
                            if("skinSmokegrey".equals(data.getProductId())){
                                hasOwnedProduct=true;
                                purchasedProductIds.add(data.getProductId());
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(logTag, "delivery:" + e.getMessage());
                    }
                } else {
                    Log.e(logTag, "delivery:, verify signature error");
                }
            }
            Log.e(logTag, "productIdsPURCHASED:" + purchasedProductIds.size());
            // Runs once per page, so with a continuation token the product query and list rebuild
            // happen again for each page.
            queryProductInfo();
        } else {
            Log.i(logTag, "result is null");
            queryProductInfo();
        }


    }

    /**
     * position indexes productInfoList, which is the same list the adapter was built from, so a
     * clicked row maps to the same product.
     */
    private void startPurchase(int position) {
        ProductInfo info = productInfoList.get(position);
        IapRequests.createPurchaseIntent(iapClient, info.getProductId(), IapClient.PriceType.IN_APP_NONCONSUMABLE,
                new ResultCallback<PurchaseIntentResult>() {

                    @Override
                    public void onSuccess(PurchaseIntentResult result) {
                        if (result == null) {
                            Log.e(logTag, "result is null");
                            return;
                        }
                        // Opens the payment screen from the returned status; its result arrives in
                        // onActivityResult with REQ_CODE_BUY.
                        IapRequests.startPurchaseResolution(NonConsumptionActivity.this, result.getStatus(), REQ_CODE_BUY);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        int returnCode = IapErrorCodes.getReturnCode(NonConsumptionActivity.this, e);
                        if (returnCode != OrderStatusCode.ORDER_STATE_SUCCESS) {
                            Log.i(logTag, "createPurchaseIntent, returnCode: " + returnCode);
                            // If the store says the product is already owned, owned purchases are
                            // reloaded from the first page, which rebuilds the list with this ID
                            // marked owned so a later click applies the skin.
                            if (returnCode == OrderStatusCode.ORDER_PRODUCT_OWNED) {
                                queryOwnedPurchases(null);
                            }
                        }
                    }
                });
    }

    /**
     * Shows the progress bar and hides the content until showProducts swaps them.
     */
    private void initViews() {
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        findViewById(com.huawei.hms.ads.base.R.id.content).setVisibility(View.INVISIBLE);

        productListView = findViewById(R.id.nonconsumable_product_list);

        hasOwnedLayout = findViewById(R.id.layout_hasOwnedHiddenLevel);

    }

    private void queryProductInfo() {

        List<String> list = new ArrayList<>();
        list.add("skinLinen");
        list.add("SkinTheLeavesNO");
        list.add("SkinSapphireBlue");
        list.add("skinlotus");
        list.add("skinpaperNO");
        list.add("skinSmokegrey");
        // Requests store details for the six skins as non-consumables; the callback drives the
        // screen.
        IapRequests.obtainProductInfo(iapClient, list, IapClient.PriceType.IN_APP_NONCONSUMABLE,
                new ResultCallback<ProductInfoResult>() {

                    @Override
                    public void onSuccess(ProductInfoResult result) {
                        Log.i(logTag, "obtainProductInfo, success");
                        if (result != null && result.getProductInfoList() != null) {
                            showProducts(result.getProductInfoList());
                        } else {
                            // showProducts is not called here, so the progress bar stays visible
                            // and the content stays hidden.
                            Toast.makeText(NonConsumptionActivity.this, "error", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Log.e(logTag, "obtainProductInfo: " + e.getMessage());
                        Toast.makeText(NonConsumptionActivity.this, "error", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * A null token fetches the first page; a non-null token fetches the page after it.
     */
    private void queryOwnedPurchases(String continuationToken) {
        IapRequests.obtainOwnedPurchases(iapClient, IapClient.PriceType.IN_APP_NONCONSUMABLE,
                continuationToken, new ResultCallback<OwnedPurchasesResult>() {

                    @Override
                    public void onSuccess(OwnedPurchasesResult result) {
                        Log.i(logTag, "obtainOwnedPurchases, success");

                        Log.i(logTag, "result is null" + (result == null || result.getItemList() == null));

                        // The first page starts the owned IDs afresh; later pages add to them.
                        if (continuationToken == null) {
                            purchasedProductIds.clear();
                        }
                        handleOwnedPurchases(result);
                        // A non-empty token means more pages exist, so the next page is requested
                        // with it, recursively, until a page comes back without one.
                        if (result != null && !TextUtils.isEmpty(result.getContinuationToken())) {
                            queryOwnedPurchases(result.getContinuationToken());
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // On failure queryProductInfo is never reached, so the screen keeps
                        // showing the progress bar.
                        Log.e(logTag, "obtainOwnedPurchases, type=1, " + e.getMessage());
                        Toast.makeText(NonConsumptionActivity.this, "get Purchases fail, " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Swaps the progress bar for the content and rebuilds the adapter from the fetched products
     * and the owned IDs.
     */
    private void showProducts(List<ProductInfo> productInfos) {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        findViewById(com.huawei.hms.ads.base.R.id.content).setVisibility(View.VISIBLE);

        productListView.setVisibility(View.VISIBLE);
        hasOwnedLayout.setVisibility(View.GONE);
        // productInfoList is refilled, so a second query lists each product once.
        productInfoList.clear();
        for (ProductInfo productInfo : productInfos) {
            productInfoList.add(productInfo);
        }

        NonConsumptionActivity.this.adapter = new ProductAdapter(NonConsumptionActivity.this, productInfoList, purchasedProductIds);
        productListView.setAdapter(adapter);
        NonConsumptionActivity.this.adapter.notifyDataSetChanged();

        productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Linear scan of the owned IDs. For example, with owned IDs [skinlotus] a click on
                // skinlotus saves the skin, while a click on skinLinen starts a purchase.
                ProductInfo productInfo = productInfoList.get(position);
                boolean isPurchased = false;//是否购买过
                for (int i = 0; i < purchasedProductIds.size(); i++) {
                    if (purchasedProductIds.get(i).equals(productInfo.getProductId())) {
                        isPurchased = true;
                    }
                }
                //已经购买过该项目
                if (isPurchased) {
                    saveSelectedSkin(productInfo);
                    finish();
                } else {//没有购买过则使用购买功能
                    // Start to purchase
                    startPurchase(position);
                }
            }
        });
    }

    /**
     * Request codes that tell the payment result from the sign-in result in onActivityResult.
     */
    private static final int REQ_CODE_BUY = 4002;
    private static final int REQ_CODE_LOGIN = 6666;

    /**
     * Checks that the store can be used. If it fails because the user is not signed in and the
     * status has a resolution, the sign-in screen is started. That result is only logged under
     * REQ_CODE_LOGIN.
     */
    public void checkEnvReady() {
        final Activity activity = this;
        Iap.getIapClient(this).isEnvReady().addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                System.out.println("isPay,onSuccess");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                System.out.println("isPay,onFailure" + e.getMessage());
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    if (status.getStatusCode() == OrderStatusCode.ORDER_HWID_NOT_LOGIN) {
                        if (status.hasResolution()) {
                            try {
                                // A failed launch is caught and ignored, so the user simply sees
                                // no sign-in screen.
                                status.startResolutionForResult(activity, REQ_CODE_LOGIN);
                            } catch (IntentSender.SendIntentException exp) {
                            }
                        }
                    } else {
                        status.getStatusCode();
                    }
                }
            }
        });
    }

    /**
     * Maps a skin ID to a value for key_options_panel and commits it at once. For example
     * skinLinen writes "1" and skinSmokegrey writes "6". An ID outside the six writes nothing.
     */
    public void saveSelectedSkin(ProductInfo product) {
        // Uses the default preferences of the static ChessMain.uiinstance context, not this
        // activity.
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(ChessMain.uiinstance).edit();
        // 帆布
        if ("skinLinen".equals(product.getProductId())) {
            edit.putString("key_options_panel", "1");
            edit.commit();
        }
        // 树叶
        if ("SkinTheLeavesNO".equals(product.getProductId())) {
            edit.putString("key_options_panel", "3");
            edit.commit();
        }
        if ("SkinSapphireBlue".equals(product.getProductId())) {
            edit.putString("key_options_panel", "2");
            edit.commit();
        }
        if ("skinlotus".equals(product.getProductId())) {
            edit.putString("key_options_panel", "4");
            edit.commit();
        }
        if ("skinpaperNO".equals(product.getProductId())) {
            edit.putString("key_options_panel", "5");
            edit.commit();
        }
        if ("skinSmokegrey".equals(product.getProductId())) {
            edit.putString("key_options_panel", "6");
            edit.commit();
        }

    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        Log.i(logTag, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_LOGIN) {
            // Stays 1 when the sign-in screen returns no intent.
            int returnCode = 1;
            if(data != null) {
                returnCode = data.getIntExtra("returnCode", 1);
            }
            Log.i(logTag, "returnCode=" + returnCode);
        }
        if (requestCode != REQ_CODE_BUY) {
            return;
        }
        // Without an intent there is nothing to parse, so the activity stays open unchanged.
        if (data == null) {
            Log.e(logTag, "data is null");
            return;
        }
        PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(this)
                .parsePurchaseResultInfoFromIntent(data);
        // Only success and cancel are handled; every other return code falls to default and leaves
        // the screen as it is.
        int returnCode = purchaseResultInfo.getReturnCode();
        switch (returnCode) {
            case OrderStatusCode.ORDER_STATE_SUCCESS:

                // The purchase counts as done only if its data verifies against the public key.
                boolean success = SignatureVerifier.verify(purchaseResultInfo.getInAppPurchaseData(),
                        purchaseResultInfo.getInAppDataSignature(),
                        SignatureVerifier.getPublicKey());
                if (success) {
                    hasOwnedProduct = true;
                    Toast.makeText(this, "购买成功，请重新选择你需要的服务", Toast.LENGTH_LONG).show();
                    // Closes instead of refreshing the list; the next opening queries owned
                    // purchases again in onCreate.
                    finish();
                    return;
                } else {
                    // Signature failure shows a message but leaves the activity open.
                    Toast.makeText(this, getString(R.string.pay_success_signfail), Toast.LENGTH_SHORT).show();
                }
                break;
            case OrderStatusCode.ORDER_STATE_CANCEL://用户已取消该项目
                Toast.makeText(this, "已经取消了该支付", Toast.LENGTH_SHORT).show();
                finish();
                break;
            default:

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_non_consumption);
        iapClient = Iap.getIapClient(this);

        initViews();
        queryOwnedPurchases(null);
        checkEnvReady();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Resets the owned flag when the activity is torn down.
        hasOwnedProduct = false;
    }


}
