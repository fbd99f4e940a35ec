/*
 * Runs store purchases of in-app products and subscriptions through the Play Billing library for
 * the SDK's pay requests, then reports each purchase to the game server and consumes or hands it
 * off for local delivery. init creates the server API manager and the BillingManager, loads cached
 * purchases from SharedPreferences and fetches the billing-point tables that map SDK product ids
 * to store product ids. thirdSDKPay takes a pay lock, resolves the store product id and passes the
 * request to BillingManagerProxy or BillingManagerSubsProxy; results come back through
 * onPurchasesUpdated, onQueryPurchasesFinished and onConsumeFinished. Purchase context is cached
 * in two SharedPreferences stores, one keyed by store product id (inventory) and one keyed by
 * purchase token (inventoryNew), and mPurchaseTokenMap keeps one token from being notified twice
 * at the same time. Several tables and caches are public static fields, so other classes read the
 * same state this instance writes.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alritra.gamecenter.android.third.hwgoogleplay.BillingManager;
import com.alritra.gamecenter.android.third.hwgoogleplay.BillingManagerProxy;
import com.alritra.gamecenter.android.third.hwgoogleplay.BillingManagerSubsProxy;
import com.alritra.gamecenter.android.third.hwgoogleplay.CachePurchase;
import com.alritra.gamecenter.android.third.hwgoogleplay.GAReporter;
import com.alritra.gamecenter.android.third.hwgoogleplay.GoogleLocalDeliverParameter;
import com.alritra.gamecenter.android.third.hwgoogleplay.HwGooglePlayApiManager;
import com.alritra.gamecenter.android.third.hwgoogleplay.Inventory;
import com.alritra.gamecenter.android.third.hwgoogleplay.InventoryNew;
import com.alritra.gamecenter.android.third.hwgoogleplay.OurSkuDetails;
import com.alritra.gamecenter.android.third.hwgoogleplay.PurchaseVerifier;
import com.alritra.gamecenter.android.third.hwgoogleplay.TYOfficialPayment;
import com.alritra.gamecenter.android.third.hwgoogleplay.TestUtil;
import com.alritra.gamecenter.android.third.hwgoogleplay.Utils;
import com.alritra.gamecenter.android.thirdSDK.HwGooglePlaySDK;
import com.alritra.gamesdk.api.HKProxySDKManager;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.ApiResult;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.login.model.data.LoginInfo;
import com.alritra.gamesdk.pay.LocalDeliverListener;
import com.alritra.gamesdk.pay.LocalDeliverManager;
import com.alritra.gamesdk.pay.model.OrderInfo;
import com.alritra.gamesdk.util.ActionRecord;
import com.alritra.gamesdk.util.QueryOrder;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.AlriTraUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * Registered as the BillingManager listener in init, so every billing callback below arrives only
 * after init has run; the static fields are shared across instances while mActivity,
 * billingManager and mManager belong to this one.
 */
public class HwGooglePlay implements BillingManager.BillingUpdatesListener {
    /**
     * True from lockPay until onPaySuc, onPayFailed or the timeout runnable calls unlockPay; while
     * true, thirdSDKPay drops new requests without any callback.
     */
    private volatile boolean mPaying = false;
    /**
     * The request now in flight; set in thirdSDKPay before validation so that onPayFailed can
     * cancel that order, and reset to null by onPaySuc and onPayFailed so a second result for the
     * same request neither cancels nor queries it again.
     */
    private static PayEventData.PayData mPayRequest;


    /**
     * Bound to the main looper, so the pay-lock timeout runs on the UI thread whichever thread
     * called lockPay.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());


    /**
     * Releases the pay lock when no billing result ends the payment within 60 seconds of lockPay;
     * it only clears the flag and leaves mPayRequest and the order as they are.
     */
    private final Runnable mPayTimeoutResetRunnable = new Runnable() {
        @Override
        public void run() {
            unlockPay();
        }
    };

    /**
     * Created in init; before that it is null, and thirdSDKPay and the SKU detail queries fail at
     * once when they find it null.
     */
    private BillingManager billingManager;
    /**
     * Server API used for the billing-point table and the purchase notifications; both calls
     * return rx Observables that this class subscribes to.
     */
    private HwGooglePlayApiManager mManager;

    /**
     * Values of the "action" field that command understands; any other value gets no reply.
     */
    private final static String ACTION_GET_SKU_DETAILS_LIST = "ACTION_GET_SKU_DETAILS_LIST";
    private final static String ACTION_GET_SUBS_SKU_DETAILS_LIST = "ACTION_GET_SUBS_SKU_DETAILS_LIST";
    private final static String ACTION_GET_APP_STORE_COUNTRY = "ACTION_GET_APP_STORE_COUNTRY";
    private final static String ACTION_IS_SUPPORT_OFFICIAL_PAYMENT = "ACTION_IS_SUPPORT_OFFICIAL_PAYMENT";

    /**
     * SDK product id to store product id for in-app products, parsed from "billing_point"; null
     * until the first successful getGoogleSkus and replaced as a whole on each success after that.
     */
    private Map<String, String> billingMap;
    /**
     * Same mapping for subscriptions, parsed from "subs_billing_point"; checkPurchaseTypeIsSubs
     * also searches its values to spot a subscription.
     */
    public static Map<String, String> subsBillingMap;
    /**
     * Default pay type names; initPayType rewrites both on init, so these values count only for
     * code that runs before init.
     */
    public static String payType = "googleiab.v3";
    public static String subsPayType = "googleiab.global.app.sub";
    /**
     * Inverse tables (store id to SDK id) rebuilt after each successful fetch; when two SDK ids
     * share a store id, the one iterated last wins.
     */
    public static Map<String, String> productMap;
    public static Map<String, String> subsProductMap;



    /**
     * The latest wrapped callback from a SKU-list command; onBillingSetupFinished reports a setup
     * failure to it only when what is 1117.
     */
    private SDKCallBack.Extend commandCallback;

    /**
     * Suffix of the SharedPreferences file for the token-keyed cache; the product-keyed cache uses
     * an empty suffix.
     */
    private static final String PAY_AFTER_SP = "pay_after_sp";

    /**
     * Product-keyed purchase context (user, order ids, prices) read back by onPurchasesUpdated and
     * notifyServer; reloaded from SharedPreferences by refreshInventory.
     */
    public static Inventory inventory;
    /**
     * Token-keyed copy of that context plus the purchase JSON and signature; filled in
     * onPurchasesUpdated, replayed in onQueryPurchasesFinished and cleared per token by
     * dealWithSP2.
     */
    public static InventoryNew inventoryNew;
    /**
     * Used only for its keys: purchase tokens whose server notification is running or done in this
     * session. A token leaves it when the notify fails, a consume fails or a subscription skips
     * consume.
     */
    private HashMap<String, String> mPurchaseTokenMap;
    /**
     * Needed by onBillingSetupFinished to post to the UI thread; while it is null that callback
     * does nothing.
     */
    private Activity mActivity;
    /**
     * Created last in init, so openOfficialPage and the official-payment command need init to have
     * finished.
     */
    private TYOfficialPayment tyOfficialPayment;

    /**
     * Ends the billing connection but keeps the reference, so later calls still reach the
     * destroyed manager.
     */
    public void onActivityDestroy() {
        if (billingManager != null) {
            billingManager.destroy();
        }
    }

    /**
     * Handles billing setup failures by posting to the UI thread; when mActivity is null, as
     * before init, the whole result is dropped.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult, final int what) {
        // 确保在主线程执行UI操作
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Fallback text for a null result; otherwise the message carries the response
                    // code and debug text, e.g. "errorCode:3,msg:...".
                    String msg = "Billing Service Disconnected";
                    if (billingResult != null) {
                        msg = "errorCode:" + billingResult.getResponseCode() + ",msg:"
                                + billingResult.getDebugMessage();
                    }

                    // A pending payment fails only for what 1111 or 1112; with any other what the
                    // request stays locked until the 60-second timeout.
                    if (mPayRequest != null) {
                        if (what == 1111) {
                            onPayFailed("[Billing Service Fail]" + msg);
                        } else if (what == 1112) {
                            onPayFailed("[Billing Service Fail]" + msg);
                        }
                    }

                    // The command callback gets code 1 only for what 1117; other setup failures
                    // are not passed to it.
                    if (commandCallback != null) {
                        if (what == 1117) {
                            commandCallback.callback(1, msg);
                        }
                    }
                }
            });
        }
    }

    /**
     * Order matters: initPayType must run before the pay types are read, mManager must exist
     * before the table fetch, and billingManager before the SKU detail queries that run when the
     * fetch succeeds.
     */
    public void init(Activity act) {
        SDKLog.d("init");
        initPayType();
        mActivity = act;
        mManager = new HwGooglePlayApiManager(act);
        billingManager = new BillingManager(act, this);
        // The connection comes up asynchronously; failures come back later through
        // onBillingSetupFinished with the what code BillingManager chooses.
        billingManager.startServiceConnection();
        mPurchaseTokenMap = new HashMap<>();
        // Loads both purchase caches before any billing callback can need them; the table fetch
        // that follows runs with what 1113.
        refreshInventory();
        // 加载所有的sku表
        initGoogleSkusAndAllSkusDetails(1113);

        // Every login success event re-queries owned purchases and reloads the tables through
        // sdkLoginSuc.
        EventBus.subscribe("LOGIN_SUCCESS_DATA", new EventHandler<LoginInfo>() {
            @Override
            public void call(LoginInfo data) {
                SDKLog.i("---LOGIN_SUCCESS_DATA:---GOOGLE_PLAY ");
                HwGooglePlay.this.sdkLoginSuc();
            }
        });
        tyOfficialPayment = new TYOfficialPayment(this);
    }

    /**
     * Resets both types, then picks the in-app one: proxy mode gives "google.global.app", else
     * sEnableV4 gives "googleiab.global.app", else "googleiab.v3"; the subscription type never
     * changes.
     */
    private static void initPayType() {
        payType = "googleiab.v3";
        subsPayType = "googleiab.global.app.sub";
        if (HKProxySDKManager.ins().isProxyMode()) {
            payType = "google.global.app";
        } else {
            if (HwGooglePlaySDK.sEnableV4) {
                payType = "googleiab.global.app";
            }
        }
    }

    /**
     * 从SP缓存重新加载inventory表
     */
    public static void refreshInventory() {
        // Swaps in fresh maps parsed from SharedPreferences for both caches, so any in-memory
        // change that was not saved first is lost.
        SDKLog.d("refreshInventory");
        inventory = Inventory.getInventory();
        inventory.setmPurchaseMap(jsonToPurchaseMap(""));
        inventoryNew = InventoryNew.getInventory();
        inventoryNew.setmPurchaseMap(jsonToPurchaseMap(PAY_AFTER_SP));
    }

    /**
     * Returns an empty map when nothing is stored; a stored value that is not valid JSON makes
     * Gson throw, and this method does not catch it.
     */
    private static Map<String, CachePurchase> jsonToPurchaseMap(String name) {
        Map<String, CachePurchase> purchaseMap = new HashMap<>();
        String purchaseCache = getPurchaseCache(name);
        if (!TextUtils.isEmpty(purchaseCache)) {
            Gson gson = new Gson();
            purchaseMap = gson.fromJson(purchaseCache, new TypeToken<Map<String, CachePurchase>>() {
            }.getType());
        }
        return purchaseMap;
    }

    /**
     * The file name is the package name plus the proxy prefix plus name; for example
     * "com.example.game" with "hw_proxy_" and PAY_AFTER_SP gives
     * "com.example.gamehw_proxy_pay_after_sp". The stored value is decoded with desDecodeString,
     * the pair of desEncodeString in savePurchaseCache.
     */
    private static String getPurchaseCache(String name) {
        String prefix = getPurchaseCachePrefixKey();
        SharedPreferences sharedPreferences = SDKWrapper.getInstance()
                .getContext().getSharedPreferences(SDKWrapper.getInstance().getContext().getPackageName() + prefix + name, Context.MODE_PRIVATE);
        String googleplay_purchase = sharedPreferences.getString("googleplay_purchase", "");
        String decodeStr = AlriTraUtil.desDecodeString(googleplay_purchase);
        SDKLog.i("====getPurchaseCache:===" + decodeStr + ", before decode:" + googleplay_purchase);
        return decodeStr;
    }

    /**
     * Proxy mode gets its own files, so proxy and direct purchase caches never read each other's
     * entries.
     */
    private static String getPurchaseCachePrefixKey() {
        String preFix = "";
        if (HKProxySDKManager.ins().isProxyMode()) {
            preFix = "hw_proxy_";
        }
        return preFix;
    }

    /**
     * Loads the table, then queries in-app and subscription details with no callback; a failed
     * fetch is only logged and no details are queried.
     */
    private void initGoogleSkusAndAllSkusDetails(int what) {
        SDKLog.d("initGoogleSkusAndAllSkusDetails, billingMap:" + billingMap + ", subsBillingMap:" + subsBillingMap);
        // 先获取sku表，成功后再刷新所有sku信息
        getGoogleSkus(new SDKCallBack<String>() {
            // Because a callback is passed, getGoogleSkus runs with maxRetry 0 here.
            @Override
            public void call(int code, String data, String msg) {
                SDKLog.d("code:" + code + ",s:" + data + ",msg:" + msg);
                if (code == 0) {
                    // 获取查询列表的所有SKU详细信息
                    getGoogleAllInAppSkuDetails(what, null);
                    getGoogleAllSubsSkuDetails(what, null);
                }
            }
        }, what);
    }

    /**
     * After login, replays owned purchases with what 1113 and reloads tables and details with what
     * 1124.
     */
    public void sdkLoginSuc() {
        queryPurchase(1113);
        initGoogleSkusAndAllSkusDetails(1124);
    }

    /**
     * Fetches the billing-point table from the server; maxRetry is 3 only for a null callback, and
     * every caller in this class passes one, so these fetches make no retries.
     */
    private void getGoogleSkus(SDKCallBack<String> callback, final int what) {
        GAReporter.reportGetBillingPointStart(what);
        int maxRetry = callback == null ? 3 : 0;

        mManager.getGoogleBillings(maxRetry) .subscribe(new Subscriber<String>() {


            @Override
            public void onCompleted() {

            }

            // Transport failures reach the callback as code 1 with the exception message and are
            // reported as a fetch failure.
            @Override
            public void onError(Throwable e) {
                SDKLog.e("====e:====" + e.getMessage());
                if (callback != null) {
                    callback.call(1, null, e.getMessage());
                }

                GAReporter.reportGetBillingPointFail(what, e.getMessage(), null, null);
            }

            // Expects a body like
            // {"result":{"code":"0","billing_point":...,"subs_billing_point":...}}; optString
            // turns a nested object into JSON text, so each table may be sent as an object or as a
            // string.
            @Override
            public void onNext(String jsonString) {
                try {
                    JSONObject result = new JSONObject(jsonString);
                    JSONObject resultJsonObject = result.optJSONObject("result");
                    if (resultJsonObject != null) {
                        String code = resultJsonObject.optString("code");
                        if (TextUtils.equals("0", code)) {
                            // Both tables are replaced before the callback fires, so the callback
                            // sees the new tables but the old productMap and subsProductMap, which
                            // are rebuilt only after it returns.
                            billingMap = parseBillingMapJson(resultJsonObject, "billing_point");
                            subsBillingMap = parseBillingMapJson(resultJsonObject,
                                    "subs_billing_point");
                            GAReporter.reportGetBillingPointSucc(what);
                            if (callback != null) {
                                callback.call(0, resultJsonObject.toString(), "");
                            }
                            // Example: billingMap {"p1":"gp_gem_1"} becomes productMap
                            // {"gp_gem_1":"p1"}.
                            productMap = new HashMap<>(billingMap.size());
                            for (Map.Entry<String, String> kv : billingMap.entrySet()) {
                                productMap.put(kv.getValue(), kv.getKey());
                            }
                            subsProductMap = new HashMap<>(subsBillingMap.size());
                            for (Map.Entry<String, String> kv : subsBillingMap.entrySet()) {
                                subsProductMap.put(kv.getValue(), kv.getKey());
                            }
                        } else {
                            // A non-zero server code passes the whole raw response to the callback
                            // as its message, with code 1.
                            if (callback != null) {
                                callback.call(1, null, jsonString);
                            }
                            GAReporter.reportGetBillingPointFail(what, jsonString, resultJsonObject != null ? resultJsonObject.optString("code") : "defualt_params", null);
                        }
                    } else {
                        if (callback != null) {
                            callback.call(1, null, jsonString);
                        }
                        GAReporter.reportGetBillingPointFail(what, jsonString, resultJsonObject != null ? resultJsonObject.optString("code") : "defualt_params", null);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.call(1, null, jsonString);
                    }
                    GAReporter.reportGetBillingPointFail(what, "queryGoogleBillings error :" + e.getMessage(), "defualt_params", jsonString);
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Never returns null: a missing key, an empty value or bad JSON all give an empty map, so
     * callers can build the inverse maps without a null check.
     */
    private Map<String, String> parseBillingMapJson(JSONObject jsonObject, String key) {
        Map<String, String> ret = null;
        try {
            String json = jsonObject.optString(key);
            ret = new Gson().fromJson(json, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (Exception e) {
            SDKLog.e("parseBillingMapJson," + key + ", e:" + e.getMessage());
        }
        if (ret == null) {
            ret = new HashMap<>();
        }
        return ret;
    }

    /**
     * Hands the current in-app table (possibly null) and payType to BillingManagerProxy, which
     * performs the query and reports to the callback; a missing billingManager fails at once with
     * code 1.
     */
    private void getGoogleAllInAppSkuDetails(int what, SDKCallBack.Extend callback) {
        SDKLog.d("what:" + what + ", cb:" + callback + ", billingManager:" + billingManager);
        GAReporter.reportQuerySkuDetailsStart(false, what);
        if (billingManager == null) {
            GAReporter.reportQuerySkuDetailsFail(false, what, null, null, "billingManager is null", null, null);
            if (callback != null) {
                callback.callback(1, "billingManager is null");
            }
            return;
        }

        BillingManagerProxy.QueryGoogleProductDetailsListParam param = new BillingManagerProxy.QueryGoogleProductDetailsListParam();
        param.billingManager = billingManager;
        param.billingMap = billingMap;
        param.what = what;
        param.payType = payType;
        param.callback = callback;
        BillingManagerProxy.queryGoogleProductDetailsList(param);
    }

    /**
     * Subscription twin of the in-app query, passing subsBillingMap and subsPayType to
     * BillingManagerSubsProxy.
     */
    private void getGoogleAllSubsSkuDetails(int what, SDKCallBack.Extend callback) {
        SDKLog.d("what:" + what + ", cb:" + callback + ", billingManager:" + billingManager);
        GAReporter.reportQuerySkuDetailsStart(true, what);
        if (billingManager == null) {
            GAReporter.reportQuerySkuDetailsFail(true, what, null, null, "billingManager is null", null, null);
            if (callback != null) {
                callback.callback(1, "billingManager is null");
            }
            return;
        }

        BillingManagerSubsProxy.QueryGoogleProductDetailsListParam param = new BillingManagerSubsProxy.QueryGoogleProductDetailsListParam();
        param.billingManager = billingManager;
        param.subsBillingMap = subsBillingMap;
        param.what = what;
        param.subsPayType = subsPayType;
        param.callback = callback;
        BillingManagerSubsProxy.queryGoogleProductDetailsList(param);
    }

    /**
     * Starts a purchase. A null request or a held lock returns without any callback; after lockPay
     * every failure goes through onPayFailed, which cancels the order and releases the lock.
     */
    public void thirdSDKPay(final PayEventData.PayData req) {
        SDKLog.d("thirdSDKPay, req:" + req + ", billingManager is null:" + (billingManager == null));
        if (req == null) {
            SDKLog.e("req == null");
            return;
        }
        if (isLockedPay()) {
            SDKLog.e("lockedPay");
            return;
        }
        lockPay();
        // Set before validation so that the failures below can cancel this very order.
        mPayRequest = req;
        //1、check req error
        if (checkPayParamError(req)) {
            onPayFailed("[Illegal parameters] Please check req parameter");
            return;
        }
        if (billingManager == null) {
            onPayFailed("[Billing Server Error] Please try again later");
            return;
        }
        //2、get google productId
        String googleProductId = getGoogleProductId(req);
        SDKLog.d("googleProductId:" + googleProductId);
        // The id from the order's chargeData wins; the local table is the fallback, and a table
        // fetch is the last resort.
        if (TextUtils.isEmpty(googleProductId)) {
            // 本地计费点表中没有时，先查询最新的计费点表，查不到则支付失败
            if (billingMap == null || TextUtils.isEmpty(billingMap.get(req.productInfo.prodId))) {
                SDKLog.d("billingMap not contains prodId:" + req.productInfo.prodId);
                getGoogleSkus(new SDKCallBack<String>() {
                    @Override
                    public void call(int code, String data, String msg) {
                        if (code == 0) {
                            String googleProductId = "";
                            if (billingMap != null) {
                                googleProductId = billingMap.get(req.productInfo.prodId);
                            }
                            getSkuDetailBeforeGooglePlay(req, googleProductId);
                        } else {
                            onPayFailed("[Get BillingPoint Fail] code:" + code + ",msg:" + msg);
                        }
                    }
                }, 1112);
                return;
            } else {
                // The local table already has the id, so no fetch is needed.
                googleProductId = billingMap.get(req.productInfo.prodId);
            }
        }
        getSkuDetailBeforeGooglePlay(req, googleProductId);
    }

    /**
     * The lock check and lockPay are separate synchronized calls; thirdSDKPay calls them one after
     * the other.
     */
    private synchronized boolean isLockedPay() {
        return mPaying;
    }

    /**
     * Posts the reset for 60 * 1000 = 60000 ms later, which ends a stuck payment if no billing
     * result arrives.
     */
    private synchronized void lockPay() {
        SDKLog.d("lockPay");
        mPaying = true;
        mMainHandler.postDelayed(mPayTimeoutResetRunnable, 60 * 1000);
    }

    /**
     * Removing the posted reset keeps an old timeout from releasing the lock of a later payment.
     */
    private synchronized void unlockPay() {
        SDKLog.d("unlockPay");
        mPaying = false;
        mMainHandler.removeCallbacks(mPayTimeoutResetRunnable);
    }

    /**
     * Returns true when the request is unusable: product info or prodId missing, payReq missing,
     * or a subscription without an offerToken; in-app requests need no offer token.
     */
    private boolean checkPayParamError(PayEventData.PayData req) {
        if (req.productInfo == null || req.productInfo.prodId == null) {
            return true;
        }
        if (req.payReq == null) {
            return true;
        }
        if (req.payReq.productType == PayEventData.ProductType.SUBS) {
            return TextUtils.isEmpty(req.payReq.offerToken);
        } else {
            return false;
        }
    }

    /**
     * Proxy mode reads the order from the direct-pay subtype's proxyOrderInfo; optString returns
     * an empty string for a missing key, so the caller's isEmpty check covers both no order and no
     * code.
     */
    private String getGoogleProductId(PayEventData.PayData req) {
        OrderInfo orderInfo;
        if (HKProxySDKManager.ins().isProxyMode()) {
            orderInfo = ((PayEventData.SDKDirectlyPayData) req).proxyOrderInfo;
        } else {
            orderInfo = req.orderInfo;
        }

        String googleProdId;
        if (orderInfo != null && orderInfo.chargeData != null) {
            googleProdId = orderInfo.chargeData.optString("orderGoogleIABCode");
        } else {
            googleProdId = null;
        }
        return googleProdId;
    }

    /**
     * Last id check, then dispatch on product type; both branches hand billing to the proxy
     * classes with this billingManager.
     */
    private void getSkuDetailBeforeGooglePlay(PayEventData.PayData req, String googleProductId) {
        if (TextUtils.isEmpty(googleProductId)) {
            SDKLog.e("getSkuDetailBeforeGooglePlay, googleProductId is empty");
            onPayFailed("[Get BillingPoint Fail] google billing point does not exist");
            return;
        }

        if (req.payReq.productType == PayEventData.ProductType.SUBS) {
            startSubsGooglePlay(req, googleProductId);
        } else {
            startInAppGooglePlay(req, googleProductId);
        }
    }

    /**
     * The proxy queries the product details before it starts billing; on success the in-app SKU
     * cache is refreshed with refresh false, which fetches only when the table or details are
     * missing.
     */
    private void startInAppGooglePlay(PayEventData.PayData req, String googleProdId) {
        BillingManagerProxy.StartInAppGooglePlayParam param = new BillingManagerProxy.StartInAppGooglePlayParam();
        param.req = req;
        param.googleProdId = googleProdId;
        param.billingManager = billingManager;
        param.callback = new BillingManagerProxy.StartInAppGooglePlayParam.SampleCallback() {
            @Override
            public void onQueryProductDetailsSucc() {
                // 商品详情查询成功后，刷新SKU缓存
                refreshGoogleSkusAndAllInAppSkusDetails(1112, false, null);
            }

            @Override
            public void onQueryProductDetailsFail(String errorMsg) {
                onPayFailed("[Get Google SKU Fail]" + errorMsg);
            }
        };
        BillingManagerProxy.startInAppGooglePlay(param);
    }

    private void startSubsGooglePlay(PayEventData.PayData req, String googleProdId) {
        BillingManagerSubsProxy.StartSubsGooglePlayParam param = new BillingManagerSubsProxy.StartSubsGooglePlayParam();
        param.req = req;
        param.googleProdId = googleProdId;
        param.billingManager = billingManager;
        // Reuses the in-app callback type; a detail failure fails the payment the same way, and a
        // success refreshes the subscription cache.
        param.callback = new BillingManagerProxy.StartInAppGooglePlayParam.SampleCallback() {
            @Override
            public void onQueryProductDetailsSucc() {
                // 商品详情查询成功后，刷新订阅SKU缓存
                refreshGoogleSkusAndAllSubsSkusDetails(1112, false, null);
            }

            @Override
            public void onQueryProductDetailsFail(String errorMsg) {
                onPayFailed("[Get Google SKU Fail]" + errorMsg);
            }
        };
        BillingManagerSubsProxy.startSubsGooglePlay(param);
    }

    /**
     * Handles the Play result of a purchase flow. Success caches the purchase by token, reports
     * success to the caller and notifies the server; every other outcome cancels the order. The
     * finally query with what 1114 picks up owned purchases, and the token map stops it from
     * notifying a token that was just sent.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        //0、认为支付成功返回错误 unlock
        //1、处理sdk purchase缓存
        //2、回调调用sdk支付callback
        //3、异步调用notifyServer发送服务器
        //4、consume
        //5、收到服务器成功、失败的处理
        //6、unlock
        try {
            int billingResultCode = billingResult.getResponseCode();
            if (billingResultCode == BillingClient.BillingResponseCode.OK) {
                SDKLog.d("onPurchasesUpdated,billing response OK");
                if (purchases != null && !purchases.isEmpty()) {
                    //1
                    refreshInventory();
                    // refreshInventory runs first so that entries saved to SharedPreferences since
                    // the last load are visible to the lookups below.
                    for (Purchase purchase : purchases) {
                        boolean isSubs = checkPurchaseTypeIsSubs(purchase);
                        SDKLog.i("----purchases----"
                                + purchase.getDeveloperPayload() + purchase.getProducts() + "isSubs:" + isSubs);
                        // Context is found by the first product id in the product-keyed cache and
                        // copied under the purchase token with the raw JSON and encoded signature;
                        // when no entry exists nothing is cached and notifyServer uses its other
                        // lookup paths.
                        CachePurchase purchaseCache = inventory.getPurchase(purchase.getProducts().get(0));
                        if (purchaseCache != null) {
                            purchaseCache.setPurchaseData(purchase.getOriginalJson());
                            purchaseCache.setSignature(Utils.encode(purchase.getSignature()));
                            inventoryNew.addPurchase(purchase.getPurchaseToken(), purchaseCache);
                            // The whole token map is written each time, with what 1114 passed to
                            // the save report.
                            savePurchaseCache(PAY_AFTER_SP, new Gson().toJson(inventoryNew.getmPurchaseMap()),
                                    1114, isSubs);
                        }
                        SDKLog.d("purchaseState:" + purchase.getPurchaseState());
                        // Any state other than PURCHASED, such as pending, cancels the order and
                        // releases the lock; if a later query shows the purchase as PURCHASED,
                        // onQueryPurchasesFinished notifies the server then.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            //2
                            GAReporter.reportRequestChannelPaySucc(mPayRequest, isSubs, purchase);
                            // The caller is told of success from the Play result alone; server
                            // verification with what 1112 follows asynchronously.
                            onPaySuc();
                            //3
                            notifyServer(purchase, 1112, isSubs);
                        } else {
                            // 非PURCHASED状态（如PENDING）按支付失败处理
                            GAReporter.reportRequestChannelPayFail(mPayRequest, isSubs, purchase,
                                    billingResult.getDebugMessage(), String.valueOf(billingResultCode), null);
                            onPayFailed("[Purchase Update Fail]code:" + billingResultCode
                                    + ",msg:" + billingResult.getDebugMessage());
                        }
                    }
                } else {
                    // 支付成功返回错误
                    SDKLog.e("onPurchasesUpdated, billing response fail");
                    // An OK response with no purchases still counts as a failed payment.
                    boolean isSubs = Utils.isSubsRequest(mPayRequest);
                    GAReporter.reportRequestChannelPayFail(mPayRequest, isSubs, null,
                            billingResult.getDebugMessage(), String.valueOf(billingResultCode), "purchases is null or isEmpty");
                    onPayFailed("[Purchase Update Fail]code:" + billingResultCode
                            + ",msg:" + billingResult.getDebugMessage() + ",purchases is null or isEmpty");
                    SDKLog.i("=============code:" + billingResultCode + ",msg:" + billingResult.getDebugMessage());
                }
            } else {
                // 取消支付或支付失败  BillingResponse.ITEM_ALREADY_OWNED已支付成功
                SDKLog.e("onPurchasesUpdated, billingResult:" + billingResult.getDebugMessage());
                // Subscription or in-app is judged from the request here, because no purchase is
                // available.
                boolean isSubs = Utils.isSubsRequest(mPayRequest);
                GAReporter.reportRequestChannelPayFail(mPayRequest, isSubs, null,
                        billingResult.getDebugMessage(), String.valueOf(billingResultCode), null);
                // A user cancel fails the order with code 1; an already owned item and every other
                // code use code 0, and the finally query can still notify an owned item.
                if (billingResultCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    onPayFailed(1,
                            "code:" + billingResultCode + ",msg:" + billingResult.getDebugMessage());
                }else if (billingResultCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    onPayFailed("[Purchase Update Fail]item already owned,code:" + billingResultCode
                            + ",msg:" + billingResult.getDebugMessage());
                }
                else {
                    onPayFailed("[Purchase Update Fail]pay fail,code:" + billingResultCode + ",msg:"
                            + billingResult.getDebugMessage());
                }
                SDKLog.i("=============code:" + billingResultCode + ",msg:" + billingResult.getDebugMessage());
            }
        } catch (Exception e) {
            SDKLog.e("e:" + e.getMessage());
            // Any exception in the handling above also cancels the order, and the finally block
            // still queries purchases.
            boolean isSubs = Utils.isSubsRequest(mPayRequest);
            GAReporter.reportRequestChannelPayFail(mPayRequest, isSubs, null,
                    "onPurchasesUpdated exception：" + e.getMessage(), "defualt_params", null);
            onPayFailed("[Purchase Update Fail]pay error:" + e.getMessage());
            e.printStackTrace();
        } finally {
            queryPurchase(1114);
        }
    }


    /**
     * Decides subscription or in-app by searching, in order, the subscription product details, the
     * in-app product details, the subscription SKU details, the in-app SKU details and the
     * subscription table values, then falls back to the request. Example: "gp_vip_month" found
     * only among subsBillingMap values gives true.
     */
    private boolean checkPurchaseTypeIsSubs(Purchase purchase) {
        String googleProductId = purchase.getProducts().get(0);
        if (BillingManagerSubsProxy.subsProductDetailsMap != null && BillingManagerSubsProxy.subsProductDetailsMap.containsKey(googleProductId)) {
            return true;
        } else if (BillingManagerProxy.productDetailsMap != null && BillingManagerProxy.productDetailsMap.containsKey(googleProductId)) {
            return false;
        } else if (BillingManagerSubsProxy.subsSkuDetailsMap != null && BillingManagerSubsProxy.subsSkuDetailsMap.containsKey(googleProductId)) {
            return true;
        } else if (BillingManagerProxy.skuDetailsMap != null && BillingManagerProxy.skuDetailsMap.containsKey(googleProductId)) {
            return false;
        } else if (subsBillingMap != null && subsBillingMap.containsValue(googleProductId)) {
            return true;
        } else {
            // 仍不能区分是否为订阅时，直接从支付参数中读取
            return Utils.isSubsRequest(mPayRequest);
        }
    }

    /**
     * Saves one encoded string under "googleplay_purchase" in the file named as in
     * getPurchaseCache; name "" and PAY_AFTER_SP each trigger their own save report, and other
     * names are saved with no report.
     */
    public static void savePurchaseCache(String name, String googleplay_purchase, int what, boolean isSubs) {
        SDKLog.i("==savePurchaseCache:===" + "name = " + name + " googleplay_purchase = " + googleplay_purchase);
        SharedPreferences sharedPreferences = SDKWrapper.getInstance()
                .getContext()
                .getSharedPreferences(SDKWrapper.getInstance().getContext().getPackageName() + getPurchaseCachePrefixKey() + name, Context.MODE_PRIVATE);
        // The value is stored encoded. getPurchaseCache decodes it with the matching AlriTraUtil
        // call.
        final String encodeStr = AlriTraUtil.desEncodeString(googleplay_purchase);
        SDKLog.i("==savePurchaseCache:===" + "name = " + name + " googleplay_purchase = " + googleplay_purchase+", encode:" + encodeStr);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after this sees the new value.
        sharedPreferences.edit().putString("googleplay_purchase", encodeStr).apply();
        if (name.equals("")) {
            GAReporter.reportSaveSP1(what, isSubs, googleplay_purchase);
        } else if (name.equals(PAY_AFTER_SP)) {
            GAReporter.reportSaveSP2(what, isSubs, googleplay_purchase);
        }
    }

    /**
     * Starts an order-status query for the finished request, clears it so later callbacks do not
     * touch it, and releases the lock even when no request was pending.
     */
    private void onPaySuc() {
        if (mPayRequest != null) {
            new QueryOrder().queryOrderStatus(mPayRequest);
            mPayRequest = null;
        }
        unlockPay();
    }

    /**
     * Failures that are not user cancels are recorded with code 0.
     */
    private void onPayFailed(String errorMsg) {
        onPayFailed(0, errorMsg);
    }

    /**
     * Cancels the pending order with the given code and message, then clears it; the lock is
     * released even when no request is pending.
     */
    private void onPayFailed(int code, String errorMsg) {
        if (mPayRequest != null) {
            // In proxy mode the order is cancelled with the proxy order id and the original pay
            // type. In both modes an empty platform order id is used when the order info is missing.
            if (HKProxySDKManager.ins().isProxyMode() && mPayRequest instanceof PayEventData.SDKDirectlyPayData) {
                // A null proxy order still cancels, using an empty order id with the original pay
                // type.
                OrderInfo proxyOrderInfo = ((PayEventData.SDKDirectlyPayData) mPayRequest).proxyOrderInfo;
                ActionRecord.cancelOrder(proxyOrderInfo != null ? proxyOrderInfo.platformOrderId : "", ((PayEventData.SDKDirectlyPayData) mPayRequest).originalPayType, errorMsg, code, mPayRequest);
            } else {
                String platformOrderId = "";
                if (mPayRequest.orderInfo != null) {
                    platformOrderId = mPayRequest.orderInfo.platformOrderId;
                }
                ActionRecord.cancelOrder(platformOrderId, mPayRequest.payType.paytype, errorMsg, code, mPayRequest);
            }
            mPayRequest = null;
        }
        unlockPay();
    }

    /**
     * Rebuilds a Purchase from cached JSON and signature; JSON that Purchase cannot parse is
     * logged and skipped, and a purchase that is not PURCHASED is skipped too, leaving its cache
     * entry in place.
     */
    private void notifyServer(String purchase, String signature,
                              int what, boolean isSubs) {
        try {
            if (!TextUtils.isEmpty(purchase)) {
                Purchase cachedPurchase = new Purchase(purchase, signature);
                if (cachedPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    notifyServer(cachedPurchase, what, isSubs);
                }
            }
        } catch (Exception e) {
            SDKLog.e("new Purchase error" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Sends one purchase to the server. The context comes from the token cache ("sp2"), else the
     * product cache ("sp1"), else the current user ("current"); the call retries with backoff,
     * then consumes or hands off for local delivery.
     */
    private void notifyServer(final Purchase purchase,
                              final int what, final boolean isSubs) {
        SDKLog.d("notifyServer, purchase:" + purchase + ",what:" + what + ",isSubs:" + isSubs);
        // A token already in the map is skipped, which covers a purchase just notified from
        // onPurchasesUpdated and seen again by the follow-up query.
        if (mPurchaseTokenMap != null
                && mPurchaseTokenMap.containsKey(purchase.getPurchaseToken())) {
            SDKLog.i("===> 重复下单返回： " + purchase.getPurchaseToken());
            return;
        }
        if (mPurchaseTokenMap == null) {
            mPurchaseTokenMap = new HashMap<>();
        }
        mPurchaseTokenMap.put(purchase.getPurchaseToken(), "");
        // Because the token entry was saved with apply() just before, this reload already sees it.
        refreshInventory();
        final HashMap<String, String> params = new HashMap<>();
        String skuPrice = "";
        String skuPriceCode = "";
        String priceAmountMicros = "";
        String accountId = "";
        String profileId = "";
        String userPath = "";
        String orderTrackId = "";
        // Holds the same values as params for the local-delivery path; params.put(key, field =
        // value) fills both in one expression.
        final GoogleLocalDeliverParameter localDeliverParameter = new GoogleLocalDeliverParameter();
        if (inventoryNew != null && inventoryNew.getPurchase(purchase.getPurchaseToken()) != null) {
            CachePurchase cachePurchase = inventoryNew.getPurchase(purchase.getPurchaseToken());
            userPath = "sp2";
            skuPrice = cachePurchase.getSkuPrice();
            skuPriceCode = cachePurchase.getSkuPriceCode();
            priceAmountMicros = cachePurchase.getPriceAmountMicros();
            orderTrackId = cachePurchase.getOrderTrackId();

            params.put("userId", localDeliverParameter.userId = cachePurchase.getUserId());
            params.put("prodId", localDeliverParameter.prodId = cachePurchase.getProdId());
            params.put("prodCount", localDeliverParameter.prodCount = cachePurchase.getProdCount());
            // In proxy mode prodOrderId is always sent, even when empty, and platformOrderId comes
            // from the proxy order id; in direct mode each is sent only when non-empty.
            if (HKProxySDKManager.ins().isProxyMode()) {
                params.put("prodOrderId", localDeliverParameter.prodOrderId = cachePurchase.getDeveloperPayload());
                if (!TextUtils.isEmpty(cachePurchase.getProxyOrderId())) {
                    params.put("platformOrderId", localDeliverParameter.platformOrderId = cachePurchase.getProxyOrderId());
                }
            } else {
                if (!TextUtils.isEmpty(cachePurchase.getDeveloperPayload())) {
                    params.put("prodOrderId", localDeliverParameter.prodOrderId = cachePurchase.getDeveloperPayload());
                }
                if (!TextUtils.isEmpty(cachePurchase.getPlatformOrderId())) {
                    params.put("platformOrderId", localDeliverParameter.platformOrderId = cachePurchase.getPlatformOrderId());
                }
            }
            params.put("prodName", localDeliverParameter.prodName = cachePurchase.getProdName());
            if (!TextUtils.isEmpty(cachePurchase.getProPrice())) {
                params.put("prodPrice", localDeliverParameter.prodPrice = cachePurchase.getProPrice());
            }
            params.put("gameId", localDeliverParameter.gameId = cachePurchase.getGameId());

            params.put("skuPrice", skuPrice);
            params.put("skuPriceCode", skuPriceCode);
            params.put("priceAmountMicros", priceAmountMicros);
            params.put("sdk_order_track_id", orderTrackId);//全局单号
            params.put("userIdPath", userPath);
            SDKLog.i("SP2 ===> " + inventoryNew.getmPurchaseMap().toString());
        } else if (inventory != null && inventory.getPurchase(purchase.getProducts().get(0)) != null) {
            CachePurchase cachePurchase = inventory.getPurchase(purchase.getProducts().get(0));
            userPath = "sp1";
            skuPrice = cachePurchase.getSkuPrice();
            skuPriceCode = cachePurchase.getSkuPriceCode();
            priceAmountMicros = cachePurchase.getPriceAmountMicros();
            orderTrackId = cachePurchase.getOrderTrackId();

            params.put("userId", localDeliverParameter.userId = cachePurchase.getUserId());
            params.put("prodId", localDeliverParameter.prodId = cachePurchase.getProdId());
            params.put("prodCount", localDeliverParameter.prodCount = cachePurchase.getProdCount());
            if (HKProxySDKManager.ins().isProxyMode()) {
                params.put("prodOrderId", localDeliverParameter.prodOrderId = cachePurchase.getDeveloperPayload());
                if (!TextUtils.isEmpty(cachePurchase.getProxyOrderId())) {
                    params.put("platformOrderId", localDeliverParameter.platformOrderId = cachePurchase.getProxyOrderId());
                }
            } else {
                if (!TextUtils.isEmpty(cachePurchase.getDeveloperPayload())) {
                    params.put("prodOrderId", localDeliverParameter.prodOrderId = cachePurchase.getDeveloperPayload());
                }
                if (!TextUtils.isEmpty(cachePurchase.getPlatformOrderId())) {
                    params.put("platformOrderId", localDeliverParameter.platformOrderId = cachePurchase.getPlatformOrderId());
                }
            }
            params.put("prodName", localDeliverParameter.prodName = cachePurchase.getProdName());
            if (!TextUtils.isEmpty(cachePurchase.getProPrice())) {
                params.put("prodPrice", localDeliverParameter.prodPrice = cachePurchase.getProPrice());
            }
            params.put("gameId", localDeliverParameter.gameId = cachePurchase.getGameId());

            params.put("skuPrice", skuPrice);
            params.put("skuPriceCode", skuPriceCode);
            params.put("priceAmountMicros", priceAmountMicros);
            params.put("sdk_order_track_id", orderTrackId);//全局单号
            params.put("userIdPath", userPath);
            SDKLog.i("SP1 ===> " + inventory.getmPurchaseMap().toString());
        } else {
            // With no cached context only the current user id, a new track id and the game id are
            // sent; prodId may be filled below from the billing table, for local delivery only.
            userPath = "current";
            if (HKProxySDKManager.ins().isProxyMode()) {
                params.put("userId", localDeliverParameter.userId = HKProxySDKManager.ins().getUserId());
            } else {
                params.put("userId", localDeliverParameter.userId = SDKWrapper.getInstance().getUid());
            }
            params.put("userIdPath", userPath);
            params.put("sdk_order_track_id", Utils.getOrderTrackId(null));
            params.put("gameId", localDeliverParameter.gameId = SDKWrapper.getInstance().getGameId());
            SDKLog.i("other ===> " + SDKWrapper.getInstance().getUid());
        }

        // Account identifiers are passed through Utils.decode and used for reporting and local
        // delivery only; they are not added to params.
        if (purchase.getAccountIdentifiers() != null) {
            accountId = Utils.decode(purchase.getAccountIdentifiers()
                    .getObfuscatedAccountId());
            profileId = Utils.decode(purchase.getAccountIdentifiers()
                    .getObfuscatedProfileId());
            SDKLog.i("==accountId：==" + accountId);
            SDKLog.i("==profileId：==" + profileId);
        }

        // The full purchase JSON goes to the server only when the TestUtil switch allows it; the
        // signature is added whenever it is non-empty.
        if (TestUtil.enableOriginalJson()) {
            SDKLog.d("put purchaseData.originalJson");
            params.put("purchaseData", purchase.getOriginalJson());
        } else {
            SDKLog.d("do not put purchaseData.originalJson");
        }
        if (!TextUtils.isEmpty(purchase.getSignature())) {
            params.put("dataSignature", purchase.getSignature());
        }


        // Only what 1112 is sent as "verify"; every other code, such as the 1113 query on login or
        // the 1119 to 1121 cache replays, is sent as "redelivery".
        String action;
        if (what == 1112) {
            action = "verify";
        } else {
            action = "redelivery";
        }

        params.put("action", action);

        // Final copies let the anonymous subscriber below read these values.
        final String finalSkuPrice = skuPrice;
        final String finalSkuPriceCode = skuPriceCode;
        final String finalPriceAmountMicros = priceAmountMicros;
        final String finalAccountId = accountId;
        final String finalUserPath = userPath;
        GAReporter.reportChargeCallbackStart(what, skuPrice, skuPriceCode, priceAmountMicros, accountId, userPath, action, isSubs, purchase, orderTrackId);
        final String finalOrderTrackId = orderTrackId;
        if (!TestUtil.enableNotifyServer()) {
            // 测试开关，跳过通知服务器，直接consume
            SDKLog.d("for test, disable notify server");
            // With the server switch off, the purchase is consumed with no order id; its SP2 entry
            // stays, and its token stays in the map unless it is a subscription.
            consumeGooglePurchase(purchase, "", action, isSubs);
            return;
        }

        localDeliverParameter.action = action;
        localDeliverParameter.skuPrice = finalSkuPrice;
        localDeliverParameter.skuPriceCode = finalSkuPriceCode;
        localDeliverParameter.priceAmountMicros = finalPriceAmountMicros;
        localDeliverParameter.accountId = finalAccountId;
        localDeliverParameter.userPath = finalUserPath;
        localDeliverParameter.purchaseToken = purchase.getPurchaseToken();
        localDeliverParameter.channelOrderId = purchase.getOrderId();
        localDeliverParameter.orderTrackId = orderTrackId;

        // Example: sku "gp_gem_1" with billingMap {"p1":"gp_gem_1"} sets prodId "p1" when no cache
        // gave one; the table is chosen by isSubs.
        if (purchase.getProducts().size() > 0) {
            String sku = purchase.getProducts().get(0);
            localDeliverParameter.skuId = sku;
            Map<String, String> billing = isSubs ? subsBillingMap : billingMap;
            if(TextUtils.isEmpty(localDeliverParameter.prodId) && billing != null) {
                for(Map.Entry<String,String> kv : billing.entrySet()) {
                    if(kv.getValue().equals(sku)) {
                        localDeliverParameter.prodId = kv.getKey();
                        break;
                    }
                }
            }
        }
        SDKLog.d("notifyServer, params:" + params);

        // A retry budget of 3 gives up to four attempts, with waits of 1000, 2000 and 4000 ms; the
        // fourth failure reaches onError.
        int MAX_RETRY = 3;
        long INITIAL_DELAY = 1000; // 初始延迟 1 秒
        double BACKOFF_MULTIPLIER = 2.0; // 指数退避乘数 2.0
        // The counter lives outside the retry function so it keeps counting across resubscriptions
        // of the same call.
        final AtomicInteger retryCount = new AtomicInteger(0);
        mManager.notifyServer(params, isSubs)
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<?>>() {
                            @Override
                            public Observable<?> call(Throwable throwable) {
                                int currentRetry = retryCount.incrementAndGet();
                                if (currentRetry > MAX_RETRY) {
                                    // 最大重试次数，停止重试
                                    return Observable.error(throwable);
                                }

                                // 指数退避延迟计算：初始延迟 * (乘数^(重试次数-1))
                                long delay = (long) (INITIAL_DELAY * Math.pow(BACKOFF_MULTIPLIER, currentRetry - 1));
                                // With retryWhen, each item the returned Observable emits
                                // resubscribes to the server call and an error ends the retries,
                                // so the timer item alone sets the delay.
                                SDKLog.i("重试第 " + currentRetry + " 次，延迟 " + delay + "ms");

                                // 返回延迟后的完成信号
                                return Observable.timer(delay, TimeUnit.MILLISECONDS);
                            }
                        });
                    }
                })
                .subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // After the last retry fails, nothing is consumed and the SP2 entry stays, so a
                // later query or cache replay can notify again once the token is removed below.
                SDKLog.i("====e:====" + e.getMessage());
                GAReporter.reportChargeCallbackFail(what, finalSkuPrice, finalSkuPriceCode,
                        finalPriceAmountMicros,
                        finalAccountId, finalUserPath, action, isSubs, purchase, finalOrderTrackId, null, e.getMessage());
                // 通知失败时删除重复下单检测的token，以便之后重新通知
                if (mPurchaseTokenMap != null
                        && mPurchaseTokenMap.containsKey(purchase.getPurchaseToken())) {
                    SDKLog.i("===> 删除重复下单token： " + purchase.getPurchaseToken());
                    mPurchaseTokenMap.remove(purchase.getPurchaseToken());
                }
            }

            @Override
            public void onNext(JSONObject response) {
                // The result code is only reported; any response that reaches onNext leads to
                // local delivery or consume.
                SDKLog.d("notifyServer, onNext, orderInfoResult:" + response);
                ApiResult result = new ApiResult().parse(response);
                try {
                    String orderId = "";
                    // In both modes orderId ends up as the platformOrderId sent in params, or
                    // empty when none was sent.
                    if (HKProxySDKManager.ins().isProxyMode()) {
                        if (TextUtils.isEmpty(params.get("platformOrderId"))) {
                            orderId = "";
                        } else {
                            orderId = params.get("platformOrderId");
                        }
                    } else {
                        if (TextUtils.isEmpty(params.get("platformOrderId"))) {
                        } else {
                            orderId = params.get("platformOrderId");
                        }
                    }

                    GAReporter.reportChargeCallbackSucc(what, finalSkuPrice, finalSkuPriceCode,
                            finalPriceAmountMicros,
                            finalAccountId, finalUserPath, action, isSubs, purchase, finalOrderTrackId, String.valueOf(result.getCode()), orderId);

                    // When a local delivery listener is registered, the purchase is verified and
                    // delivered locally, and consume waits for the listener's confirmation.
                    if (needDeliverInOffline()) {
                        localDeliverParameter.platformOrderId = orderId;
                        deliverInOffline(localDeliverParameter, purchase, isSubs, what);
                    } else {
                        // Consume runs before the SP2 entry is removed; both run without waiting
                        // for the consume result.
                        consumeGooglePurchase(purchase, orderId, action, isSubs);
                        dealWithSP2(purchase, what, isSubs);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // If processing the response throws, the purchase still goes to delivery or
                    // consume, with no order id in the consume path.
                    GAReporter.reportChargeCallbackFail(what, finalSkuPrice, finalSkuPriceCode,
                            finalPriceAmountMicros,
                            finalAccountId, finalUserPath, action, isSubs, purchase, finalOrderTrackId, String.valueOf(result.getCode()), e.getMessage());
                    if (needDeliverInOffline()) {
                        deliverInOffline(localDeliverParameter, purchase, isSubs, what);
                    } else {
                        // 出现异常时同样consume并清理SP2
                        consumeGooglePurchase(purchase, "", action, isSubs);
                        dealWithSP2(purchase, what, isSubs);
                    }
                }
            }
            });
    }


    /**
     * Checks the purchase signature and that the purchase's package name is this app's; if either
     * fails, the SP2 entry is dropped without delivery or consume, and the token stays in the map
     * for this session.
     */
    private void deliverInOffline(GoogleLocalDeliverParameter parameter, final Purchase purchase, final boolean isSubs, final int what) {
        // 验证签名和包名，验证失败时上报且不进行离线发货
        boolean isSignVerified = new PurchaseVerifier(purchase.getOriginalJson(), purchase.getSignature()).doVerify();
        boolean packageOk = SDKWrapper.getInstance().getContext().getPackageName().equals(purchase.getPackageName());
        if (!isSignVerified || !packageOk) {
            String errorMsg = "";
            if (!isSignVerified) {
                errorMsg += "sign verify fail,";
            }
            if (!packageOk) {
                errorMsg += "package fail(" + purchase.getPackageName() + ")";
            }

            GAReporter.reportCheckPurchaseIllegality(what, parameter.skuPrice, parameter.skuPriceCode,
                    parameter.priceAmountMicros,
                    parameter.accountId, parameter.userPath, parameter.action, isSubs, purchase, parameter.orderTrackId, errorMsg);
            dealWithSP2(purchase, what, isSubs);
            return;
        }

        // consume 要在离线发货回调中
        GAReporter.reportLocalDeliverStart(what, parameter.skuPrice, parameter.skuPriceCode,
                parameter.priceAmountMicros, parameter.accountId,
                parameter.userPath, parameter.action, isSubs, purchase, parameter.orderTrackId);
        // The consume happens only in onConfirm; the SP2 entry is removed as soon as notifyDeliver
        // returns, so an unconfirmed purchase stays unconsumed in Play but is no longer in the
        // token cache.
        LocalDeliverManager.getIns().getListener().notifyDeliver(parameter.getJsonString(), new LocalDeliverListener.VerifyCallback() {
            @Override
            public void onConfirm() {
                GAReporter.reportLocalDeliverSucc(what, parameter.skuPrice, parameter.skuPriceCode,
                        parameter.priceAmountMicros, parameter.accountId,
                        parameter.userPath, parameter.action, isSubs, purchase, parameter.orderTrackId);
                consumeGooglePurchase(purchase, parameter.platformOrderId, parameter.action, isSubs);
            }
        });
        dealWithSP2(purchase, what, isSubs);
    }

    /**
     * Local delivery is used only when a listener is registered with LocalDeliverManager.
     */
    private boolean needDeliverInOffline() {
        return LocalDeliverManager.getIns().getListener() != null;
    }

    /**
     * Consumes an in-app purchase with the order ids and action passed through to
     * onConsumeFinished; the TestUtil switch can disable consume entirely.
     */
    private void consumeGooglePurchase(Purchase purchase, String platformOrderId, String action, boolean isSubs) {
        if (!TestUtil.enableConsume()) {
            SDKLog.e("for test disable consume");
            return;
        }

        if (isSubs) {
            // 订阅商品不调用消费，只将重复下单检测的token删除
            if (mPurchaseTokenMap != null) {
                mPurchaseTokenMap.remove(purchase.getPurchaseToken());
            }
        } else {
            // The call is asynchronous; its result arrives in onConsumeFinished with the same
            // token.
            billingManager.consumeAsync(purchase.getPurchaseToken(), platformOrderId, purchase.getOrderId(),
                    purchase, action);
        }
    }

    /**
     * A successful consume keeps the token in the map, so the same session does not notify it
     * again; a failed or throwing consume removes it so a later query can retry.
     */
    @Override
    public void onConsumeFinished(String token, BillingResult billingResult,
                                  String platformOrderId, String googleOrderId, Purchase purchase, String action) {
        SDKLog.i("==token:===" + token);
        try {
            SDKLog.i("----onConsumeFinished----");
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                SDKLog.i("----consume success----");
                GAReporter.reportConsumeBillSucc(purchase, platformOrderId, action);
            } else {
                SDKLog.i("----consume failed----code:" + billingResult.getResponseCode() + ",msg:" + billingResult.getDebugMessage());
                if (mPurchaseTokenMap != null
                        && mPurchaseTokenMap.containsKey(token)) {
                    SDKLog.i("===> 删除重复下单token： " + token);
                    mPurchaseTokenMap.remove(token);
                }
                GAReporter.reportConsumeBillFail(purchase, platformOrderId, action, billingResult.getDebugMessage(), String.valueOf(billingResult.getResponseCode()));
            }
        } catch (Exception e) {
            if (mPurchaseTokenMap != null && mPurchaseTokenMap.containsKey(token)) {
                SDKLog.i("===> 删除重复下单token： " + token);
                mPurchaseTokenMap.remove(token);
            }
            GAReporter.reportConsumeBillFail(purchase, platformOrderId, action, "onConsumeFinished exception:" + e.getMessage(), "defualt_params");
            e.printStackTrace();
        }
    }

    /**
     * Drops one token from the token cache and saves the whole map; the cache is loaded first if
     * it is missing, and a null purchase only loads it.
     */
    private void dealWithSP2(final Purchase purchase, final int what, boolean isSubs) {
        if (inventoryNew == null) {
            inventoryNew = InventoryNew.getInventory();
            inventoryNew.setmPurchaseMap(jsonToPurchaseMap(PAY_AFTER_SP));
        }
        if (purchase != null) {
            inventoryNew.removePurchase(purchase.getPurchaseToken());
            savePurchaseCache(PAY_AFTER_SP, new Gson().toJson(inventoryNew
                    .getmPurchaseMap()), what, isSubs);
        }
    }

    /**
     * Replies with in-app SKU details: a missing table or refresh true fetches the table first;
     * otherwise cached details are answered at once as JSON, or queried again when the cache is
     * empty.
     */
    private void refreshGoogleSkusAndAllInAppSkusDetails(
            final int what, boolean refresh, final SDKCallBack.Extend callback) {
        SDKLog.d("what:" + what + ", refresh:" + refresh
                + ", callback:" + callback
                + ", billingMap:" + billingMap + ", subsBillingMap:" + subsBillingMap);
        if (billingMap == null || refresh) {
            // 从服务器获取计费点表
            getGoogleSkus(new SDKCallBack<String>() {
                @Override
                public void call(int code, String data, String msg) {
                    SDKLog.d("code:" + code + ",s:" + data + ",msg:" + msg);
                    // 获取最新的SKU表后，再去请求所有SKU
                    if (code == 0) {
                        // Details are queried only after a successful table fetch; a failed fetch
                        // gives the callback code 1 with the fetch message.
                        getGoogleAllInAppSkuDetails(what, callback);
                    } else {
                        if (callback != null) {
                            callback.callback(1, msg);
                        }
                    }
                }
            }, what);
        } else {
            // 已经获取完全SKU详细信息
            SDKLog.d("skuDetailsMap:" + BillingManagerProxy.skuDetailsMap + ",productDetailsMap:" + BillingManagerProxy.productDetailsMap+ ", outSkuDetailsList:" + BillingManagerProxy.ourSkuDetailsList);
            // A cache hit needs at least one entry in productDetailsMap or skuDetailsMap and a
            // non-empty ourSkuDetailsList; the callback then gets that list as a Gson JSON array.
            if (((BillingManagerProxy.productDetailsMap != null && BillingManagerProxy.productDetailsMap.size() >= 1)
                    || (BillingManagerProxy.skuDetailsMap != null && BillingManagerProxy.skuDetailsMap.size() >= 1))
                    && BillingManagerProxy.ourSkuDetailsList != null
                    && BillingManagerProxy.ourSkuDetailsList.size() >= 1 && !refresh) {
                if (callback != null) {
                    if (BillingManagerProxy.ourSkuDetailsList != null) {
                        SDKLog.d("ft,refreshGoogleSkusAndAllInAppSkusDetails skuDetails: size:" + BillingManagerProxy.ourSkuDetailsList.size());
                        for (OurSkuDetails skuDetails : BillingManagerProxy.ourSkuDetailsList) {
                            SDKLog.d("ft,refreshGoogleSkusAndAllInAppSkusDetails skuDetails: our:"
                                    + skuDetails.getOurProductId()
                                    + ",google:" + skuDetails.getSku());
                        }
                        SDKLog.d("ft,refreshGoogleSkusAndAllInAppSkusDetails :" + new Gson().toJson(BillingManagerProxy.ourSkuDetailsList));
                    }
                    callback.callback(0, new Gson().toJson(BillingManagerProxy.ourSkuDetailsList));
                }
            } else {
                getGoogleAllInAppSkuDetails(what , callback);
            }
        }
    }

    /**
     * Subscription twin of the in-app refresh, keyed on subsBillingMap and the subscription
     * details cache.
     */
    private void refreshGoogleSkusAndAllSubsSkusDetails(final int what, boolean refresh, final SDKCallBack.Extend callback) {
        SDKLog.d("what:" + what + ", refresh:" + refresh
                + ", callback:" + callback
                + ", billingMap:" + billingMap + ", subsBillingMap:" + subsBillingMap);
        if (subsBillingMap == null || refresh) {
            // 从服务器获取计费点表
            getGoogleSkus(new SDKCallBack<String>() {
                @Override
                public void call(int code, String data, String msg) {
                    SDKLog.d("code:" + code + ",s:" + data + ",msg:" + msg);
                    // 获取最新的SKU表后，再去请求所有SKU
                    if (code == 0) {
                        getGoogleAllSubsSkuDetails(what, callback);
                    } else {
                        if (callback != null) {
                            callback.callback(1, msg);
                        }
                    }
                }
            }, what);
        } else {
            // 已经获取完全SKU详细信息
            SDKLog.d("subsProductDetailsMap:" + BillingManagerSubsProxy.subsProductDetailsMap + ", subsSkuDetailsMap:"
                    + BillingManagerSubsProxy.subsSkuDetailsMap + ",ourSubsSkuDetailsList:" + BillingManagerSubsProxy.ourSubsSkuDetailsList);
            // Same cache-hit rule as the in-app path, using the subscription maps and
            // ourSubsSkuDetailsList.
            if (((BillingManagerSubsProxy.subsProductDetailsMap != null && BillingManagerSubsProxy.subsProductDetailsMap.size() >= 1)
                    || (BillingManagerSubsProxy.subsSkuDetailsMap != null && BillingManagerSubsProxy.subsSkuDetailsMap.size() >= 1))
                    && BillingManagerSubsProxy.ourSubsSkuDetailsList != null
                    && BillingManagerSubsProxy.ourSubsSkuDetailsList.size() >= 1 && !refresh) {
                if (callback != null) {
                    callback.callback(0, new Gson().toJson(BillingManagerSubsProxy.ourSubsSkuDetailsList));
                }
            } else {
                getGoogleAllSubsSkuDetails(what, callback);
            }
        }
    }

    /**
     * Results arrive in onQueryPurchasesFinished with the same what; before init this does
     * nothing.
     */
    private void queryPurchase(int what) {
        SDKLog.i("==queryPurchase===");
        if (billingManager != null) {
            billingManager.queryPurchases(what);
        }
    }

    /**
     * Notifies the server of each PURCHASED item in the query result with isSubs false, then in
     * finally replays every non-subscription entry of the token cache, whatever the query
     * returned. The token map keeps a purchase found in both places from being notified twice at
     * the same time.
     */
    @Override
    public void onQueryPurchasesFinished(BillingResult billingResult,
                                         List<Purchase> purchaseList, int what) {
        try {
            if (billingResult != null
                    && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (purchaseList != null && !purchaseList.isEmpty()) {
                    SDKLog.i("=========" + purchaseList.size());
                    for (Purchase purchase : purchaseList) {
                        if (purchase.getPurchaseState() ==
                                Purchase.PurchaseState.PURCHASED) {
                            notifyServer(purchase, what, false);
                        }
                        // Every listed purchase is reported, including ones not in the PURCHASED
                        // state that were skipped above.
                        GAReporter.reportCheckPurchasedListSucc(what, purchase);
                        SDKLog.i("=========" + purchase.getOriginalJson());
                    }
                } else {
                    SDKLog.d("========= purchaseList is Empty");
                    GAReporter.reportCheckPurchasedListFail(what,
                            billingResult.getDebugMessage(), String.valueOf(billingResult.getResponseCode()),
                            "purchaseList is null or empty");
                }
            } else {
                if (billingResult == null) {
                    SDKLog.d("billingResult is Null");
                } else {
                    SDKLog.d("responseCode:" + billingResult.getResponseCode() + ", debugMsg:" + billingResult.getDebugMessage());
                }
                GAReporter.reportCheckPurchasedListFail(what, billingResult != null ? billingResult.getDebugMessage() : "",
                        String.valueOf(billingResult != null ? billingResult.getResponseCode() : "defualt_params"), "");
            }
        } catch (Exception e) {
            SDKLog.e("error:" + e.getMessage());
            GAReporter.reportCheckPurchasedListFail(what, "onQueryPurchasesFinished exception:" + e.getMessage(), "defualt_params", "");
            e.printStackTrace();
        } finally {
            // The cache is loaded here if it was never loaded, so a replay works even if a query
            // result comes before init's load.
            Map<String, CachePurchase> purchaseMap;
            if (inventoryNew == null) {
                inventoryNew = InventoryNew.getInventory();
                purchaseMap = jsonToPurchaseMap(PAY_AFTER_SP);
                inventoryNew.setmPurchaseMap(purchaseMap);
            } else {
                purchaseMap = inventoryNew.getmPurchaseMap();
            }
            // 对SP2中缓存的非订阅购买重新通知服务器
            for (Map.Entry<String, CachePurchase> entry : purchaseMap
                    .entrySet()) {
                // Subscription entries are never replayed from this cache.
                if (!entry.getValue().isSubs()) {
                    String key = entry.getKey();
                    CachePurchase cachePurchase = entry.getValue();
                    SDKLog.i("-----sp2 purchase : " + key
                            + "----");
                    if (cachePurchase != null && !TextUtils.isEmpty(cachePurchase.getPurchaseData())) {
                        // The signature was stored through Utils.encode in onPurchasesUpdated and
                        // is turned back here before the Purchase is rebuilt.
                        String signature = Utils.decode(cachePurchase.getSignature());
                        if (!TextUtils.isEmpty(cachePurchase.getPurchaseData())) {
                            // Replays are renumbered from the query code: 1113 becomes 1119, 1112
                            // becomes 1120 and any other becomes 1121; none equals 1112, so
                            // notifyServer sends them all as "redelivery".
                            if (what == 1113) {
                                notifyServer(cachePurchase.getPurchaseData(), signature,
                                        1119, false);
                            } else if (what == 1112) {
                                notifyServer(cachePurchase.getPurchaseData(), signature,
                                        1120, false);
                            } else {
                                notifyServer(cachePurchase.getPurchaseData(), signature,
                                        1121, false);
                            }
                        } else {
                            SDKLog.e("old info need to delete");
                            inventoryNew.removePurchase(key);
                            savePurchaseCache(PAY_AFTER_SP,
                                    new Gson().toJson(inventoryNew.getmPurchaseMap()), what, false);
                        }
                    }
                }

            }

        }
    }

    /**
     * Delegates to billingManager, so it needs init to have run.
     */
    public void getCountryCode(final SDKCallBack.Extend callback){
        billingManager.getCountryCodeFromGoogle(callback);
    }

    /**
     * Delegates to the object created at the end of init.
     */
    public void openOfficialPage(HashMap<String, String> map, SDKCallBack.Base1 callback, Activity activity) {
        tyOfficialPayment.openOfficialPage(map, callback, activity);
    }

    /**
     * Dispatches on the JSON "action" field, for example {"action":"ACTION_GET_SKU_DETAILS_LIST"};
     * invalid JSON gives the callback code 1 with the parse message, and an unknown action gets no
     * reply.
     */
    public void command(final String jsonString, final SDKCallBack.Extend callback) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String action = jsonObject.optString("action");
            if (action.equals(ACTION_GET_APP_STORE_COUNTRY)) {
                getCountryCode(callback);
            } else if (action.equals(ACTION_IS_SUPPORT_OFFICIAL_PAYMENT)) {
                // 获取是否支持官方支付
                tyOfficialPayment.requestServerCountryConfig(callback);
            }else {
                // Wraps the caller's callback to report the SKU result; on code 0 the item count
                // is read from the JSON array in msg, and when msg is not an array the count is 0.
                SDKCallBack.Extend proxyExtend = new SDKCallBack.Extend() {
                    @Override
                    public void callback(int code, String msg) {
                        if (code == 0) {
                            int count = 0;
                            try {
                                JSONArray jsonArray = new JSONArray(msg);
                                count = jsonArray.length();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            GAReporter.reportRequestSKUSucc(code, count);
                        } else {
                            GAReporter.reportRequestSKUFail(code, msg);
                        }
                        if (callback != null) callback.callback(code, msg);
                    }
                };
                if (action.equals(ACTION_GET_SKU_DETAILS_LIST)) {
                    GAReporter.reportRequestSKUStart(false);
                    // Stored so that a billing setup failure with what 1117 also reaches this
                    // caller; both SKU list requests run with what 1122 and never force a table
                    // refresh.
                    commandCallback = proxyExtend;
                    refreshGoogleSkusAndAllInAppSkusDetails(1122, false, proxyExtend);
                } else if(action.equals(ACTION_GET_SUBS_SKU_DETAILS_LIST)) {
                    GAReporter.reportRequestSKUStart(true);
                    commandCallback = proxyExtend;
                    refreshGoogleSkusAndAllSubsSkusDetails(1122, false, proxyExtend);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.callback(1, e.getMessage());
        }
    }
}
