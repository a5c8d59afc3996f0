/*
 * Connects a Cocos2d-x game to Google Play Billing and reports every billing outcome to Lua global
 * functions, queued with runOnGLThread. One shared instance acts as both the connection listener
 * and the purchase listener. setupClient connects and then signals Lua through
 * paymentManager_android_callBackStartToPost. setKnownInappProducts then builds the per-product
 * LiveData maps, fetches product details and sends them to Lua as JSON, and reports owned but
 * unfinished purchases. launchBillingFlow needs those cached details; its result arrives in
 * onPurchasesUpdated, which sends purchases to Lua, and consumePurchase later consumes them and
 * reports success.
 */
package org.cocos2dx.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class IBillingClient implements BillingClientStateListener,PurchasesUpdatedListener {
    /**
     * Evaluates to "IBillingClient: IBillingClient", because the simple name is concatenated
     * twice.
     */
    private static final String TAG = IBillingClient.class.getSimpleName()+": "+IBillingClient.class.getSimpleName();
    // Default value of reconnectMilliseconds
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1L * 1000L;
    // Maximum reconnection time of 15 minutes
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 15L * 60L * 1000L;
    /**
     * Bound to the main looper, so every reconnection attempt scheduled by the backoff runs on the
     * UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance to another thread.
     */
    private static volatile IBillingClient sInstance = null;

    /**
     * Delay for the next scheduled reconnect. It doubles after each scheduling and returns to one
     * second after a successful setup.
     */
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;

    /**
     * Stays null until setupClient runs. Every query, launch and consume path dereferences it, so
     * setupClient must come first.
     */
    private BillingClient billingClient;

    /**
     * Purchase states posted per product into skuStateMap by setSkuState and
     * setSkuStateFromPurchase.
     */
    private enum SkuState {
        SKU_STATE_UNPURCHASED, SKU_STATE_PENDING, SKU_STATE_PURCHASED, SKU_STATE_PURCHASED_AND_ACKNOWLEDGED
    }

    /**
     * Set by setKnownInappProducts. Arrays.asList gives a fixed-size list backed by the caller's
     * array.
     */
    private List<String> knownInappProducts;

    // Purchase state and ProductDetails for all known SKUs.
    private final Map<String, MutableLiveData<SkuState>> skuStateMap = new HashMap<>();
    /**
     * Filled asynchronously with postValue from the details query. A getValue in launchBillingFlow
     * only sees a value after the main thread has delivered that post.
     */
    private final Map<String, MutableLiveData<ProductDetails>> productDetailsLiveDataMap = new HashMap<>();

    // Tracks purchases that are still being consumed.
    private final Set<Purchase> purchaseConsumptionInProcess = new HashSet<>();

    // When was the last successful SkuDetailsResponse?
    private static final long SKU_DETAILS_REQUERY_TIME = 1000L * 60L * 60L * 4L; // 4 hours
    /**
     * Starts one full period in the past, so the first staleness check always passes. For example,
     * at elapsed time 1000 ms, 1000 − (−14,400,000) = 14,401,000, which exceeds 14,400,000.
     */
    private long skuDetailsResponseTime = -SKU_DETAILS_REQUERY_TIME;

    // Whether the Google Play purchase flow is currently shown.
    private final MutableLiveData<Boolean> billingFlowInProcess = new MutableLiveData<>();

    /**
     * Set true only by an OK setup result and false on disconnect. It decides whether setupClient
     * reconnects or notifies Lua at once, and whether resume refreshes.
     */
    private boolean billingSetupComplete = false;

    private Cocos2dxActivity cocos2dxInstance = null;
    /**
     * The activity is used both as the builder's context and as the target of every runOnGLThread
     * callback.
     */
    private IBillingClient(Cocos2dxActivity activity) {
        cocos2dxInstance = activity;
        Log.d(TAG,"****IBillingClient ctor");
    }

    /**
     * Only the first call's activity is kept. Later calls return the existing instance and ignore
     * their argument.
     */
    public static IBillingClient getInstance(final Cocos2dxActivity activity) {
        if (null == sInstance) {
            synchronized (IBillingClient.class) {
                if (null == sInstance) {
                    Log.d(TAG,"****getInstance");
                    sInstance = new IBillingClient(activity);
                }
            }
        }
        return sInstance;
    }

    /**
     * Resets the details timestamp so the next addSkuLiveData always requeries. It builds the
     * client once and connects if not yet set up; the outcome arrives in onBillingSetupFinished.
     * If already connected, it notifies Lua directly. LiveData.setValue must run on the main
     * thread, so this method must too when it takes the connect branch.
     */
    public void setupClient(){
        skuDetailsResponseTime = -SKU_DETAILS_REQUERY_TIME;
        if (null == billingClient) {
            billingClient = BillingClient.newBuilder(cocos2dxInstance)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
            Log.d(TAG,"****IBillingClient setupClient 2");
        }
        if (!billingSetupComplete) {
            billingClient.startConnection(this);
            Log.d(TAG,"****IBillingClient setupClient 3");
            billingFlowInProcess.setValue(false);
        }else {
            callBackStartToPost();
        }
    }

    /**
     * Googleplay断开链接
     */
    @Override
    public void onBillingServiceDisconnected() {
        //Reset state back to default when disconnected
        Log.d(TAG,"********onBillingServiceDisconnected******");
        // Cleared first, so resume and setupClient treat the client as unusable while the retry is
        // pending.
        billingSetupComplete = false;
        retryBillingServiceConnectionWithExponentialBackoff();
    }

    /**
     * On OK, resets the backoff, marks setup complete and tells Lua it may start. Any other code
     * schedules another startConnection with the current backoff delay.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int code = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onBillingSetupFinished: " + code + " " + debugMessage);
        switch (code) {
            case BillingClient.BillingResponseCode.OK:
                Log.d(TAG,"********BillingClient.BillingResponseCode.OK******");
                // The billing client is ready. You can query purchases here.
                // This doesn't mean that your app is set up correctly in the console -- it just
                // means that you have a connection to the Billing service.
                reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
                billingSetupComplete = true;
                callBackStartToPost();
                break;
            default:
                // Any other response code: try to connect again.
                retryBillingServiceConnectionWithExponentialBackoff();
        }
    }
    /**
     * Shared by setupClient and a successful setup. The Lua function receives an empty string and
     * is called on the GL thread that runs the Lua engine.
     */
    private void callBackStartToPost(){
        cocos2dxInstance.runOnGLThread(new Runnable(){
            public void run(){
                Log.d(TAG,"*****paymentManager_android_callBackStartToPost*****");
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("paymentManager_android_callBackStartToPost","");
            }
        });
    }

    /**
     * Schedules with the current delay and only then doubles it. The delays run 1, 2, 4 … 512 s;
     * the next doubling gives 1,024,000 ms, which the cap cuts to 900,000 ms.
     */
    private void retryBillingServiceConnectionWithExponentialBackoff() {
        Log.d(TAG,"********retryBillingServiceConnectionWithExponentialBackoff******");
        handler.postDelayed(
                () -> billingClient.startConnection(IBillingClient.this),
                reconnectMilliseconds);
        reconnectMilliseconds = Math.min(
                reconnectMilliseconds * 2,
                RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    /**
     * Does nothing when no products are known, which covers a null or empty list. Otherwise it
     * asks for INAPP details of every known id, and the callback below either delivers them or
     * decides whether to requery.
     */
    private void queryProductDetailsAsync() {
        if (knownInappProducts == null || knownInappProducts.isEmpty()){
            Log.d(TAG,"*****knownInappProducts is empty");
            return;
        }
        Log.d(TAG,"*****knownInappProducts = "+knownInappProducts.size());
        final List<QueryProductDetailsParams.Product> productList = new ArrayList();
        for (String id : knownInappProducts) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        billingClient.queryProductDetailsAsync(params,new ProductDetailsResponseListener(){
            // Runs once per query. Its result drives both the Lua report and the retry bookkeeping
            // that follows the switch.
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                int code = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Log.d(TAG,"************debugMessage = "+debugMessage+"  code = "+code);
                switch (code) {
                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    case BillingClient.BillingResponseCode.ERROR:
                    case BillingClient.BillingResponseCode.NETWORK_ERROR:
                        Log.e(TAG, "onProductDetailsResponse: " + code + " " + debugMessage);
                        break;
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        Log.i(TAG, "onProductDetailsResponse: " + code + " " + debugMessage);
                        break;
                    case BillingClient.BillingResponseCode.OK:
                        Log.i(TAG, "onProductDetailsResponse: " + code + " " + debugMessage);
                        // An OK response with no details sends nothing to Lua, but it still counts
                        // as success for the timestamp below.
                        if (productDetailsList == null || productDetailsList.isEmpty()) {
                            Log.e(TAG, "productDetailsList: Found null or empty ProductDetails. " +
                                    "Check to see if the Products you requested are correctly " +
                                    "published in the Google Play Console.");
                        }else {
                            for (ProductDetails productDetails: productDetailsList) {
                                String id = productDetails.getProductId();
                                // Only ids registered by addSkuLiveData are cached. Details for
                                // any other id are logged and not stored, so launchBillingFlow
                                // cannot use them.
                                MutableLiveData live = productDetailsLiveDataMap.get(id);
                                if (null != live) {
                                    live.postValue(productDetails);
                                } else {
                                    Log.e(TAG, "Unknown productId: " + id);
                                }
                            }
                            // 代码回调  START
                                JSONObject t = new JSONObject();
                            try {
                                for (ProductDetails productDetails :
                                        productDetailsList) {
                                    String str = productDetails.toString();
                                    Log.d(TAG,"***toString = "+str);
                                    JSONObject attr = new JSONObject();
                                    try {
                                        attr.put("price",productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                                        attr.put("price_currency_code",productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                                        attr.put("price_amount_micros", productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // attr is put as a String, not a JSONObject, which produces
                                    // the escaped nested form described above.
                                    t.put(productDetails.getProductId(),attr.toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            final String temp = t.toString();
                            // Both Lua calls run in one runnable, so the list callback always runs
                            // before start2Loop4FinishTransaction.
                            cocos2dxInstance.runOnGLThread(new Runnable(){
                                public void run(){
                                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("paymentManager_android_reqListCallBack",temp);
                                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("paymentManager_android_start2Loop4FinishTransaction","");
                                }
                            });

                            //END
                        }
                        break;
                    default:
                        Log.wtf(TAG, "onProductDetailsResponse: " + code + " " + debugMessage);
                }
                // Success records the time. A failure, including USER_CANCELED, increments
                // queryTimes. For the first 100 failures it requeries at once with no delay. After
                // that the counter is held at 101, and a requery happens only if more than four
                // hours have passed since the recorded time.
                if (code == BillingClient.BillingResponseCode.OK) {
                    skuDetailsResponseTime = SystemClock.elapsedRealtime();
                } else {
                    queryTimes++;
                    // After 100 failed queries, only requery once the details are stale
                    if (queryTimes> 100L){
                        queryTimes = 101;
                        long t = SystemClock.elapsedRealtime();
                        if ((t - skuDetailsResponseTime) > SKU_DETAILS_REQUERY_TIME) {
                            skuDetailsResponseTime = SystemClock.elapsedRealtime();
                            queryProductDetailsAsync();
                        }
                    }else {
                        skuDetailsResponseTime = -SKU_DETAILS_REQUERY_TIME;
                        queryProductDetailsAsync();
                    }
                }
            }
        });
    }

    /**
     * Count of failed detail responses. It is shared across all queries of this instance and
     * nothing here resets it to zero.
     */
    private long queryTimes = 0;
    /**
     * Asks Play for owned INAPP purchases. A non-OK result is only logged and Lua hears nothing.
     * The request is asynchronous, so the log line below runs before the callback.
     */
    public void refreshPurchasesAsync() {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Log.e(TAG,
                                    "Problem getting purchases in queryPurchasesAsync: "
                                            + billingResult.getDebugMessage());
                        } else {
                            // Becomes true only when at least one known, PURCHASED product has
                            // been added. Lua is called only in that case.
                            Boolean isExist = false;
                            JSONObject attr = new JSONObject();
                            for (Purchase purchase : list) {
                                //此处是在恢复的处理
                                int code = purchase.getPurchaseState();
                                Log.d(TAG, "purchase getProducts size = " + purchase.getProducts().size() + " Code = " + code);
                                // Pending and unspecified purchases are skipped, so only completed
                                // ones are handed to Lua for finishing.
                                if (code != Purchase.PurchaseState.PURCHASED){
                                    continue;
                                }
                                for (String productId : purchase.getProducts()) {
                                    MutableLiveData<SkuState> skuStateLiveData = skuStateMap.get(productId);
                                    if (skuStateLiveData == null) {
                                        Log.e(TAG, "Unknown productId " + productId + ". Check to make sure " +
                                                "productId matches productIdS in the Play developer console.");
                                        continue;
                                    } else {
                                        // Known products are posted as UNPURCHASED, because the
                                        // purchase has not been delivered yet. Lua finishes it
                                        // through the saved data.
                                        setSkuState(productId,SkuState.SKU_STATE_UNPURCHASED);
                                    }
                                    //设置为未购买，因为没有交付
                                    try {
                                        JSONObject t = new JSONObject();
                                        t.put("orderId",purchase.getOrderId());
                                        t.put("originalJson",purchase.getOriginalJson());
                                        t.put("signature",purchase.getSignature());
                                        // Keyed by product id. If two purchases carry the same id,
                                        // the later one replaces the earlier in the JSON sent to
                                        // Lua.
                                        attr.put(productId,t);
                                        isExist = true;
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                            //要存的到存
                            if (isExist){
                                final String temp = attr.toString();
                                cocos2dxInstance.runOnGLThread(new Runnable() {
                                    public void run() {
                                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("paymentManager_android_saveToNoFinishPurchased", temp);
                                    }
                                });
                            }
                        }
                    }
                });
        Log.d(TAG, "queryPurchasesAsync: Refreshing purchases started.");
    }

    /**
     * Internal call only. Updates the SKU states from the given purchases and reports
     * purchased ones to the game.
     *
     * @param purchaseList List of the most recent purchases from Google Play.
     * @param skusToUpdate SKUs to reset to the unpurchased state.
     */
    private void processPurchaseList(List<Purchase> purchaseList, List<String> skusToUpdate) {
        // The only caller, onPurchasesUpdated, passes null for skusToUpdate, so the reset loop at
        // the end does nothing on that path.
        Log.d(TAG,"******processPurchaseList****");
        if (null != purchaseList) {
            Log.d(TAG,"purchase list size = "+purchaseList.size());
            for (Purchase purchase : purchaseList) {
                int purchaseState = purchase.getPurchaseState();
                Log.d(TAG,"*******getPurchaseState******* = "+purchaseState);
                // Both branches update the state. Only PURCHASED purchases are also sent to Lua
                // through comitToServer. A PENDING purchase reaches Lua through
                // setSkuStateFromPurchase as a purchaseDelay call instead.
                if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                    setSkuStateFromPurchase(purchase);
                    // grant entitlement to the user
                    comitToServer(purchase);
                } else {
                    setSkuStateFromPurchase(purchase);
                }
            }
        } else {
            Log.d(TAG,"Empty purchase list.");
        }
        if (null != skusToUpdate) {
            for (String productId : skusToUpdate) {
                setSkuState(productId, SkuState.SKU_STATE_UNPURCHASED);
            }
        }
    }

    /**
     * Sends one purchase to Lua's payCallBack. The "sku" field holds the first product id found in
     * skuStateMap.
     */
    public void comitToServer(Purchase purchase){
        Log.d(TAG,"*****comitToServer*****");
        String productId = null;
        for (String temp : purchase.getProducts()) {
            MutableLiveData<SkuState> skuStateLiveData = skuStateMap.get(temp);
            if (null == skuStateLiveData) {
                Log.e(TAG, "Unknown productId " + temp + ". Check to make sure " +
                        "productId matches productIdS in the Play developer console.");
            } else {
                // Stops at the first known id. Any further products in the same purchase are not
                // reported in "sku".
                productId = temp;
                break;
            }
        }
        JSONObject t = new JSONObject();
        try{
            t.put("originalJson",purchase.getOriginalJson());
            t.put("signature",purchase.getSignature());
            t.put("orderId",purchase.getOrderId());
            // If no product id was known, productId is null, and JSONObject.put with a null value
            // removes the key. The JSON then has no "sku" field at all.
            t.put("sku",productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String temp = t.toString();
        cocos2dxInstance.runOnGLThread(new Runnable() {
            public void run(){
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("paymentManager_android_payCallBack",temp);
            }
        });
    }

    /**
     * Consumes a purchase so it can be bought again. A second call for a purchase already in the
     * set returns without doing anything; this relies on Purchase's equals and hashCode. The
     * listener removes the purchase from the set before it checks the result, so a failed consume
     * may be tried again.
     */
    public void consumePurchase(Purchase purchase) {
        // weak check to make sure we're not already consuming the sku
        if (purchaseConsumptionInProcess.contains(purchase)) {
            // still in process, we don't need to do anything
            return;
        }
        purchaseConsumptionInProcess.add(purchase);
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
            purchaseConsumptionInProcess.remove(purchase);
            // Only success notifies Lua, through finishTransactionSuccess. A failure is only
            // logged, so Lua gets no answer for that transaction.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "Consumption successful. Delivering entitlement.");
                for (String productId : purchase.getProducts()) {
                    setSkuState(productId, SkuState.SKU_STATE_UNPURCHASED);
                }
                // 要处理完成
                cocos2dxInstance.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("paymentManager_android_finishTransactionSuccess","");
                    }
                });
            } else {
                Log.e(TAG, "Error while consuming: " + billingResult.getDebugMessage());
            }
            Log.d(TAG, "End consumption flow.");
        };
        //consume the purchase
        billingClient.consumeAsync(consumeParams, listener);
    }

    public void launchBillingFlow(Cocos2dxActivity activity, String sku, String obfuscatedAccountId) {
        MutableLiveData<ProductDetails> productDetailsMutableLiveData = productDetailsLiveDataMap.get(sku);
        ProductDetails productDetails = productDetailsMutableLiveData == null ? null : productDetailsMutableLiveData.getValue();
        if (productDetails != null) {
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build());
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .setObfuscatedAccountId(obfuscatedAccountId)
                    .build();
            BillingResult billingResult = billingClient.launchBillingFlow(activity,billingFlowParams);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // postValue, so resume may still read the old false until the main thread
                // processes this post.
                billingFlowInProcess.postValue(true);
            } else {
                Log.e(TAG, "Billing failed: + " + billingResult.getDebugMessage());
                // Retry in case the state is bad.
                retryBillingServiceConnectionWithExponentialBackoff();
                cocos2dxInstance.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("paymentManager_android_googlePayFailed","");
                    }
                });
            }
        }
        else {
            Log.e(TAG, "productDetails not found for: " + sku);
        }
    }

    /**
     * Handles every purchase result from the billing flow. OK with purchases goes to
     * processPurchaseList. Every code clears the in-flow flag, and every non-OK code makes Lua
     * receive purchaseFailed.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(TAG,"************onPurchasesUpdated = "+billingResult.getResponseCode());
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                // will handle server verification, consumables, and updating the local cache
                if (purchases != null) {
                    processPurchaseList(purchases, null);
                } else {
                    Log.d(TAG, "Null Purchase List Returned from OK response!");
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The productId product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
            default:
                Log.d(TAG,"onPurchasesUpdated BillingResult [" + billingResult.getResponseCode() + "]: "
                                + billingResult.getDebugMessage());
        }
        // Cleared for every outcome, so the next resume can refresh purchases again.
        billingFlowInProcess.postValue(false);
        // Every non-OK code, including user cancel and already owned, is reported to Lua as
        // purchaseFailed. OK, with or without purchases, sends nothing here.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            cocos2dxInstance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG,"**********paymentManager_android_purchaseFailed = ");
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("paymentManager_android_purchaseFailed","");
                }
            });
        }
    }

    /**
     * Replaces both maps with fresh, empty LiveData for the current known ids, which drops any
     * cached details and states. It requeries only when the stored time is more than four hours
     * old. setupClient resets that time, so calling it first guarantees a fetch.
     */
    private void addSkuLiveData() {
        Log.d(TAG,"******addSkuLiveData*****");
        skuStateMap.clear();
        productDetailsLiveDataMap.clear();
        for (String inappProduct : knownInappProducts) {
            MutableLiveData<SkuState> skuState = new MutableLiveData<>();
            MutableLiveData<ProductDetails> productDetails = new MutableLiveData<>();
            skuStateMap.put(inappProduct, skuState);
            productDetailsLiveDataMap.put(inappProduct, productDetails);
        }
        // Check to see if the SKUs we know about have been updated in a while
        long t = SystemClock.elapsedRealtime();
        if ((t - skuDetailsResponseTime) > SKU_DETAILS_REQUERY_TIME) {
            skuDetailsResponseTime = SystemClock.elapsedRealtime();
            Log.v(TAG, "productIds not fresh, requerying");
            queryProductDetailsAsync();
        }
    }

    // Used to set the new state of the SkuState.
    private void setSkuStateFromPurchase(Purchase purchase) {
        // A purchase can name several products. Each known product gets its own post, and for a
        // PENDING purchase each one also triggers a purchaseDelay call to Lua with the order id.
        for (String productId : purchase.getProducts()) {
            MutableLiveData<SkuState> skuStateLiveData = skuStateMap.get(productId);
            if (null == skuStateLiveData) {
                Log.e(TAG, "Unknown productId " + productId + ". Check to make sure " +
                        "productId matches productIdS in the Play developer console.");
            } else {
                switch (purchase.getPurchaseState()) {
                    case Purchase.PurchaseState.PENDING:
                        skuStateLiveData.postValue(SkuState.SKU_STATE_PENDING);
                        final String temp = purchase.getOrderId();
                        cocos2dxInstance.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG,"**********paymentManager_android_purchaseDelay = ");
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("paymentManager_android_purchaseDelay",temp);
                            }
                        });
                        break;
                    case Purchase.PurchaseState.UNSPECIFIED_STATE:
                        skuStateLiveData.postValue(SkuState.SKU_STATE_UNPURCHASED);
                        break;
                    case Purchase.PurchaseState.PURCHASED:
                        // Acknowledgement only decides which of the two purchased states is
                        // posted. Nothing here acknowledges the purchase.
                        if (purchase.isAcknowledged()) {
                            skuStateLiveData.postValue(SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
                        } else {
                            skuStateLiveData.postValue(SkuState.SKU_STATE_PURCHASED);
                        }
                        break;
                    default:
                        Log.e(TAG, "Purchase in unknown state: " + purchase.getPurchaseState());
                }
            }
        }
    }

    /**
     * Unknown ids are logged and ignored. postValue delivers the new state later on the main
     * thread.
     */
    private void setSkuState(String productId, SkuState skuState) {
        MutableLiveData<SkuState> skuStateLiveData = skuStateMap.get(productId);
        if (null == skuStateLiveData) {
            Log.e(TAG, "Unknown productId " + productId + ". Check to make sure " +
                    "productId matches productIdS in the Play developer console.");
        } else {
            skuStateLiveData.postValue(skuState);
        }
    }

    // Sets the known SKUs, then queries their details and the existing purchases.
    public void setKnownInappProducts(String[] productIds) {
        // null becomes an empty list. addSkuLiveData then clears both maps, and the details query
        // returns at once, while the purchase refresh still runs.
        knownInappProducts = productIds != null ? Arrays.asList(productIds) : new ArrayList<>();
        addSkuLiveData();
        refreshPurchasesAsync();
    }

    /**
     * Returns true only when a purchase refresh was started. That needs a completed setup and no
     * Play purchase screen showing. A null flag, which is its value before setupClient first sets
     * it, counts as not in a flow.
     */
    public boolean resume()
    {
        Log.d(TAG,"ON_RESUME");
        Boolean inBillingFlow = billingFlowInProcess.getValue();
        if (billingSetupComplete && !(inBillingFlow != null && inBillingFlow)) {
            // The launchBillingFlow() function will put up a modal Google UI. Until the
            // user cancels out of the flow, or completes the purchase, our app will go
            // into the ON_PAUSE lifecycle state.
            refreshPurchasesAsync();
            return true;
        }
        return false;
    }

}
