/*
 * Connects the game SDK's payment and extension commands to the RuStore pay and review SDKs.
 * thirdSDKPay reads the RuStore product code from the order's charge data and launches a one-step
 * purchase. On success it starts an order status query and posts the purchase details to the game
 * server through HwRustorePayApiManager; on failure it cancels the order through ActionRecord.
 * command dispatches JSON actions for purchase availability, authorization status, product details
 * and the two-step review flow, answering each through the supplied Extend callback with 0 for
 * success and a nonzero code otherwise. Product details depend on billingMap and productMap, a
 * pair of id maps fetched lazily from the server and shared by the later lookups, and init must
 * run before paying or issuing commands.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alritra.gamecenter.android.thirdSDK.HwRustorePaySDK;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.util.ActionRecord;
import com.alritra.gamesdk.util.QueryOrder;
import com.alritra.gamesdk.util.SDKLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.rustore.sdk.core.exception.RuStoreApplicationBannedException;
import ru.rustore.sdk.core.exception.RuStoreException;
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException;
import ru.rustore.sdk.core.exception.RuStoreOutdatedException;
import ru.rustore.sdk.core.exception.RuStoreUserBannedException;
import ru.rustore.sdk.core.exception.RuStoreUserUnauthorizedException;
import ru.rustore.sdk.pay.ProductInteractor;
import ru.rustore.sdk.pay.PurchaseInteractor;
import ru.rustore.sdk.pay.RuStorePayClient;
import ru.rustore.sdk.pay.UserInteractor;
import ru.rustore.sdk.pay.model.AppUserId;
import ru.rustore.sdk.pay.model.DeveloperPayload;
import ru.rustore.sdk.pay.model.OrderId;
import ru.rustore.sdk.pay.model.PreferredPurchaseType;
import ru.rustore.sdk.pay.model.Product;
import ru.rustore.sdk.pay.model.ProductId;
import ru.rustore.sdk.pay.model.ProductPurchaseParams;
import ru.rustore.sdk.pay.model.ProductPurchaseResult;
import ru.rustore.sdk.pay.model.PurchaseAvailabilityResult;
import ru.rustore.sdk.pay.model.RuStorePaymentException;
import ru.rustore.sdk.pay.model.SdkTheme;
import ru.rustore.sdk.review.RuStoreReviewManager;
import ru.rustore.sdk.review.RuStoreReviewManagerFactory;
import ru.rustore.sdk.review.errors.RuStoreInvalidReviewInfo;
import ru.rustore.sdk.review.errors.RuStoreRequestLimitReached;
import ru.rustore.sdk.review.errors.RuStoreReviewExists;
import ru.rustore.sdk.review.model.ReviewInfo;

import rx.Subscriber;

/**
 * Holds state set by init and by earlier commands: the API and review managers, the review info
 * that ACTION_LAUNCH_REVIEW needs from a prior ACTION_REQUEST_REVIEW, and the cached billing map.
 */
public class HwRustorePay {

    /**
     * Action names compared, case-sensitively, with the "action" field of the JSON passed to
     * command.
     */
    private static final String ACTION_GET_PURCHASE_AVAILABILITY = "ACTION_GET_PURCHASE_AVAILABILITY";
    private static final String ACTION_GET_USER_AUTHORIZATION_STATUS = "ACTION_GET_USER_AUTHORIZATION_STATUS";
    private static final String ACTION_GET_SKU_DETAILS_LIST = "ACTION_GET_SKU_DETAILS_LIST";
    private static final String ACTION_REQUEST_REVIEW = "ACTION_REQUEST_REVIEW";
    private static final String ACTION_LAUNCH_REVIEW = "ACTION_LAUNCH_REVIEW";
    /**
     * Created in init; notifyServerForDelivery and getRustoreSkus call it without a null check, so
     * they rely on init having run.
     */
    private HwRustorePayApiManager mManager;
    /**
     * Also created in init; the review handlers check it for null and answer code 1 instead.
     */
    private RuStoreReviewManager mReviewManager;
    /**
     * Set only by a successful review request and passed to launchReviewFlow; it stays set, so
     * later launches reuse the same info until another request replaces it.
     */
    private ReviewInfo mReviewInfo;

    /**
     * Maps the game's own product id to the RuStore product id, e.g. "gem_100" to "ru_gem_100". It
     * is empty until getRustoreSkus succeeds, and while it is empty each product-details request
     * fetches it again.
     */
    private Map<String, String> billingMap = new HashMap<>();
    /**
     * Inverse of billingMap (RuStore id to game id), static so the static getProductInfo can read
     * it. Each new instance replaces it with an empty map, and it is rebuilt after each successful
     * billing fetch.
     */
    public static Map<String, String> productMap;

    public HwRustorePay() {
        productMap = new HashMap<>();
    }

    // Activity生命周期回调
    public void onActivityDestroy() {
    }

    // 初始化方法
    public void init(Activity act) {
        SDKLog.d("init");
        mManager = new HwRustorePayApiManager(act);
        mReviewManager = RuStoreReviewManagerFactory.INSTANCE.create(act);
    }

    public void thirdSDKPay(PayEventData.PayData payData) {
        RustorePayGAReport.reportPayStart(payData);
        // 检查参数
        if (payData == null || payData.orderInfo == null) {
            SDKLog.e("thirdSDKPay: payData or orderInfo is null");
            return;
        }
        // The RuStore product code must be a non-empty "orderRuStoreCode" in the charge data;
        // otherwise the failure is reported and, when payData.payReq.pay is non-null, the order is
        // cancelled with 0 as the fourth argument.
        if(payData.orderInfo.chargeData == null || TextUtils.isEmpty(payData.orderInfo.chargeData.optString("orderRuStoreCode"))){
            SDKLog.e("thirdSDKPay: chargeData is nul");
            RustorePayGAReport.reportPayFail(payData, "defualt_params", "chargeData is nul");
            if (payData.payReq.pay != null) {
                ActionRecord.cancelOrder(payData.orderInfo.platformOrderId,"rustore.global.app", "chargeData is null", 0, payData);
            }
            return;
        }
        String ruProdId = payData.orderInfo.chargeData.optString("orderRuStoreCode");

        performPurchase(payData, ruProdId);
    }

    /**
     * Starts a one-step RuStore purchase with the light theme. The platform order id is sent both
     * as the order id and as the developer payload, and the SDK user id as the app user id, so the
     * purchase result carries identifiers that tie it back to this order and user.
     */
    private void performPurchase(PayEventData.PayData payData, String ruProdId) {
        ProductId productId = new ProductId(ruProdId);
        AppUserId appUserId = new AppUserId(SDKWrapper.getInstance().getUid());
        DeveloperPayload developerPayload = new DeveloperPayload(payData.orderInfo.platformOrderId);
        OrderId orderId = new OrderId(payData.orderInfo.platformOrderId);
        ProductPurchaseParams params = new ProductPurchaseParams(productId, null, orderId, developerPayload, appUserId, null);
        PurchaseInteractor purchaseInteractor = RuStorePayClient.Companion.getInstance().getPurchaseInteractor();
        purchaseInteractor.purchase(params, PreferredPurchaseType.ONE_STEP, SdkTheme.LIGHT)
                .addOnSuccessListener(result -> {
                    SDKLog.d("performPurchase,onSucc, result:" + result);
                    RustorePayGAReport.reportPaySucc(payData, result);
                    // A success first starts the order status query, then sends the RuStore
                    // purchase details to the server for delivery.
                    new QueryOrder().queryOrderStatus(payData);
                    notifyServerForDelivery(result, payData);
                })
                .addOnFailureListener(throwable -> {
                    SDKLog.e("performPurchase,error: " + throwable.getMessage());
                    // Failures become order cancellations: a user cancellation passes 1 as the
                    // fourth argument and reports "cancel", while a purchase error or any other
                    // throwable passes 0 with the throwable's message.
                    if (throwable instanceof RuStorePaymentException.ProductPurchaseException) {
                        RustorePayGAReport.reportPayFail(payData, "defualt_params", throwable.getMessage());
                        ActionRecord.cancelOrder(payData.orderInfo.platformOrderId,"rustore.global.app", throwable.getMessage(), 0, payData);
                    } else if (throwable instanceof RuStorePaymentException.ProductPurchaseCancelled) {
                        RustorePayGAReport.reportPayFail(payData, "defualt_params", "cancel");
                        ActionRecord.cancelOrder(payData.orderInfo.platformOrderId,"rustore.global.app", throwable.getMessage(), 1, payData);
                    }else {
                        RustorePayGAReport.reportPayFail(payData, "defualt_params", throwable.getMessage());
                        ActionRecord.cancelOrder(payData.orderInfo.platformOrderId,"rustore.global.app", throwable.getMessage(),0, payData);
                    }
                });
    }

    /**
     * Builds the delivery request from the RuStore result plus the game's identifiers. RuStore
     * fields are added only when present, so the server may receive any subset of the ru_ keys;
     * ru_sandbox is always present as "true" or "false", and chargeType is the same channel string
     * used for cancellations.
     */
    private void notifyServerForDelivery(ProductPurchaseResult success, PayEventData.PayData payData) {
        HashMap<String, String> infos = new HashMap<>();
        if (success.getPurchaseId() != null) {
            infos.put("ru_purchase_id", success.getPurchaseId().getValue());
        }
        if (success.getProductId() != null) {
            infos.put("ru_product_id", success.getProductId().getValue());
        }
        if (success.getInvoiceId() != null) {
            infos.put("ru_invoice_id", success.getInvoiceId().getValue());
        }
        if (success.getOrderId() != null) {
            infos.put("ru_order_id", success.getOrderId().getValue());
        }
        if (success.getPurchaseType() != null) {
            infos.put("ru_purchase_type", success.getPurchaseType().name());
        }
        if (success.getProductType() != null) {
            infos.put("ru_product_type", success.getProductType().name());
        }
        if (success.getQuantity()!=null) {
            infos.put("ru_quantity", String.valueOf(success.getQuantity().getValue()));
        }
        infos.put("ru_sandbox", String.valueOf(success.getSandbox()));
        infos.put("ru_app_id", HwRustorePaySDK.getChAppId());
        infos.put("userId", SDKWrapper.getInstance().getUid());
        infos.put("productId", payData.payReq.prodId);
        infos.put("platformOrderId", payData.orderInfo.platformOrderId);
        infos.put("appId", SDKWrapper.getInstance().getAppId());
        infos.put("clientId", SDKWrapper.getInstance().getClientId());
        infos.put("gameId", SDKWrapper.getInstance().getGameId());
        infos.put("chargeType","rustore.global.app");
        RustorePayGAReport.reportServerStart(payData, success);

        // The outcome only reaches the log and the reports; no retry happens here.
        mManager.notifyServer(infos).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                SDKLog.e("Notify server error: " + e.getMessage());
                RustorePayGAReport.reportServerFail(payData, success, "defualt_params", e.getMessage());
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                SDKLog.d("Notify server success: " + jsonObject.toString());
                RustorePayGAReport.reportServerSucc(payData, success, jsonObject);
            }
        });
    }

    /**
     * Parses thirdExtendInfo as JSON and routes by its "action" string. Malformed JSON, or any
     * exception thrown while a handler starts, is answered with code 1 and the exception message;
     * an action matching none of the five names reaches no branch, so extend is never called.
     */
    public void command(String thirdExtendInfo, SDKCallBack.Extend extend) {
        try {
            JSONObject json = new JSONObject(thirdExtendInfo);
            String action = json.optString("action");

            if (ACTION_GET_SKU_DETAILS_LIST.equals(action)) {
                handleGetSkuDetails(json, extend);
            } else if (ACTION_GET_PURCHASE_AVAILABILITY.equals(action)) {
                handlePurchaseAvailability(extend);
            } else if (ACTION_GET_USER_AUTHORIZATION_STATUS.equals(action)) {
                handleGetUserAuthorizationStatus(extend);
            } else if (ACTION_REQUEST_REVIEW.equals(action)) {
                handleRequestReview(extend);
            } else if (ACTION_LAUNCH_REVIEW.equals(action)) {
                handleLaunchReview(extend);
            }
        } catch (Exception e) {
            SDKLog.e("Error parsing command: " + e.getMessage());
            extend.callback(1, e.getMessage());
        }
    }

    /**
     * Reports availability as JSON with "available" as the string "true" or "false"; for an
     * unavailable result the result object itself is added under "errorMsg". A result of neither
     * kind yields an empty JSON object with code 0.
     */
    private void handlePurchaseAvailability(SDKCallBack.Extend extend) {
        PurchaseInteractor purchaseInteractor = RuStorePayClient.Companion.getInstance().getPurchaseInteractor();
        purchaseInteractor.getPurchaseAvailability()
                .addOnSuccessListener(result -> {
                    try {
                        JSONObject responseJson = new JSONObject();
                        if (result instanceof PurchaseAvailabilityResult.Available) {
                            responseJson.put("available", "true");
                        } else if (result instanceof PurchaseAvailabilityResult.Unavailable) {
                            responseJson.put("available", "false");
                            responseJson.put("errorMsg", result);
                        }
                        extend.callback(0, responseJson.toString());
                    } catch (Exception e) {
                        // 处理JSON异常
                        extend.callback(1, e.getMessage());
                    }
                })
                .addOnFailureListener(throwable -> {
                    extend.callback(1, throwable.getMessage());
                });
    }

    /**
     * Maps the authorization status enum to a "status" string; any value other than AUTHORIZED
     * also carries the enum under "errorMsg". JSON errors and task failures return code 1 with the
     * message.
     */
    private void handleGetUserAuthorizationStatus(SDKCallBack.Extend extend) {
        UserInteractor userInteractor = RuStorePayClient.Companion.getInstance().getUserInteractor();
        userInteractor.getUserAuthorizationStatus()
                .addOnSuccessListener(status -> {
                    try {
                        JSONObject responseJson = new JSONObject();
                        switch (status) {
                            case AUTHORIZED:
                                responseJson.put("status", "AUTHORIZED");
                                break;
                            case UNAUTHORIZED:
                                responseJson.put("status", "UNAUTHORIZED");
                                responseJson.put("errorMsg", status);
                                break;
                            default:
                                responseJson.put("status", "UNKNOWN");
                                responseJson.put("errorMsg", status);
                                break;
                        }
                        extend.callback(0, responseJson.toString());
                    } catch (Exception e) {
                        // 处理JSON异常
                        extend.callback(1, e.getMessage());
                    }
                })
                .addOnFailureListener(throwable -> {
                    extend.callback(1, throwable.getMessage());
                });
    }

    private void handleGetSkuDetails(JSONObject json, SDKCallBack.Extend extend) {
        RustorePayGAReport.reportGetBillingPointStart();
        // Wraps the caller's callback so every outcome of this request is reported as
        // billing-point success or failure before being passed through unchanged.
        SDKCallBack.Extend proxyExtend = new SDKCallBack.Extend() {
            @Override
            public void callback(int code, String msg) {
                if(code == 0){
                    RustorePayGAReport.reportGetBillingPointSucc();
                }else{
                    RustorePayGAReport.reportGetBillingPointFail(String.valueOf(code), msg);
                }
                extend.callback(code, msg);
            }
        };
        // 从参数中获取 productIds，如果没有则为null
        final List<String> alritraProductIds;
        // A missing "productIds" array means all known products; a present array, even an empty
        // one, limits the query to those ids. Entries that getString rejects are logged and
        // skipped.
        JSONArray productIdsArray = json.optJSONArray("productIds");

        if (productIdsArray != null) {
            alritraProductIds = new ArrayList<>();
            for (int i = 0; i < productIdsArray.length(); i++) {
                try {
                    String productId = productIdsArray.getString(i);
                    alritraProductIds.add(productId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            alritraProductIds = null;
        }

        // 检查billingMap是否为空，如果为空则先从远程获取
        if (billingMap == null || billingMap.isEmpty()) {
            getRustoreSkus(new SDKCallBack<String>() {
                @Override
                public void call(int code, String data, String msg) {
                    if (code == 0) {
                        // 获取billingMap成功后，真正执行获取商品详情
                        getProductDetails(alritraProductIds, proxyExtend);
                    } else {
                        // 获取billingMap失败
                        proxyExtend.callback(1, "Failed to get billing map: " + msg);
                    }
                }
            },0);
        } else {
            // billingMap已存在，直接获取商品详情
            getProductDetails(alritraProductIds, proxyExtend);
        }
    }

    /**
     * Fetches the billing map from the server and reports through callback with code 0 and the
     * result JSON, or code 1 with the error message, the raw response or the parse exception
     * message.
     */
    private void getRustoreSkus(SDKCallBack<String> callback,int what) {
        mManager.getRustoreBillings(3).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                SDKLog.e("====e:====" + e.getMessage());
                if (callback != null) {
                    callback.call(1, null, e.getMessage());
                }
            }

            @Override
            public void onNext(String response) {
                SDKLog.d("getRustoreSkus onNext, response:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject result = jsonObject.optJSONObject("result");

                    // Success requires a "result" object whose "code" reads as "0"; optString also
                    // turns a numeric 0 into "0", so either form passes.
                    if (result != null && "0".equals(result.optString("code"))) {
                        // billing_point may be a nested object or a JSON string; optString turns
                        // either into text for Gson, and parseBillingMapJson yields an empty map
                        // rather than null when it cannot parse it.
                        billingMap = parseBillingMapJson(result, "billing_point");
                        if (callback != null) {
                            // The callback runs before productMap is rebuilt below, so code run
                            // synchronously inside it still sees the previous inverse map.
                            callback.call(0, result.toString(), "");
                        }
                        // Inverts billingMap; if two game ids share a RuStore id, only one
                        // survives, chosen by the HashMap's iteration order. Example: {"gem_100":
                        // "ru_gem_100"} becomes {"ru_gem_100": "gem_100"}.
                        productMap = new HashMap<>(billingMap.size());
                        for(Map.Entry<String,String> kv:billingMap.entrySet()){
                            productMap.put(kv.getValue(), kv.getKey());
                        }
                    } else {
                        if (callback != null) {
                            callback.call(1, null, response);
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.call(1, null, e.getMessage());
                    }
                }
            }
        });
    }

    // 辅助方法：获取商品详情的实际逻辑
    private void getProductDetails(List<String> alritraProductIds, final SDKCallBack.Extend extend) {
        // 确定要查询的productIds
        List<ProductId> productIds = new ArrayList<>();

        // Translates game ids to RuStore ids through billingMap, silently dropping ids it does not
        // know. With billingMap {"gem_100": "ru_gem_100"}, the list ["gem_100", "x"] queries only
        // ru_gem_100, while ["x"] or [] ends with code 1 before any RuStore call.
        if (alritraProductIds != null) {
            // 使用传入的productIds
            for (String alritraId : alritraProductIds) {
                String skuId = billingMap.get(alritraId);
                if (skuId != null) {
                    productIds.add(new ProductId(skuId));
                }
            }

            if (productIds.isEmpty()) {
                extend.callback(1, "No valid productIds found");
                return;
            }
        } else {
            // 使用billingMap中的所有skuId
            for (String skuId : billingMap.values()) {
                productIds.add(new ProductId(skuId));
            }
        }
        // The success result is a JSON array of RustoreProductInfo objects serialized by Gson in
        // the order RuStore returned the products.
        ProductInteractor productInteractor = RuStorePayClient.Companion.getInstance().getProductInteractor();
        // 添加自定义监听器
        productInteractor.getProducts(productIds)
                .addOnSuccessListener(products -> {
                    // 转换products为目标格式
                    try {
                        List<RustoreProductInfo> productList = new ArrayList<>();

                        // 遍历所有products，将每个Product转换为ProductInfo
                        for (Product product : products) {
                            RustoreProductInfo info = getProductInfo(product);
                            productList.add(info);
                        }

                        // 使用Gson将列表转换为JSON字符串
                        Gson gson = new Gson();
                        String resultJson = gson.toJson(productList);

                        extend.callback(0, resultJson);
                    } catch (Exception e) {
                        SDKLog.e("Error processing products: " + e.getMessage());
                        extend.callback(1, e.getMessage());
                    }
                })
                .addOnFailureListener(throwable -> {
                    SDKLog.e("Failed to get products: " + throwable.getMessage());
                    extend.callback(1, throwable.getMessage());
                });
    }

    /**
     * Copies each present RuStore field into the game-facing product info; ourProductId comes from
     * the inverse productMap and stays null for products the map does not cover. The currency
     * value fills both currency and price_currency_code, and price is the text form of the numeric
     * price value.
     */
    private static RustoreProductInfo getProductInfo(Product product) {
        RustoreProductInfo info = new RustoreProductInfo();

        if (product.getProductId() != null) {
            info.setProductId(product.getProductId().getValue());
            info.setOurProductId(productMap.get(product.getProductId().getValue()));
        }
        if (product.getTitle() != null) {
            info.setTitle(product.getTitle().getValue());
        }
        if (product.getDescription() != null) {
            info.setDescription(product.getDescription().getValue());
        }
        if (product.getPrice() != null) {
            info.setPrice(String.valueOf(product.getPrice().getValue()));
        }
        if (product.getCurrency() != null) {
            info.setCurrency(product.getCurrency().getValue());
            info.setPrice_currency_code(product.getCurrency().getValue());
        }
        return info;
    }

    /**
     * Reads the value under key as text and parses it with Gson into a string-to-string map. A
     * missing key, malformed JSON or a null parse result all end as an empty map, so callers never
     * get null.
     */
    private Map<String, String> parseBillingMapJson(JSONObject jsonObject, String key) {
        Map<String, String> ret = null;
        try {
            String json = jsonObject.optString(key);
            Gson gson = new Gson();
            Type type = new TypeToken<Map<String, String>>(){}.getType();
            ret = gson.fromJson(json, type);
        } catch (Exception e) {
            SDKLog.e("parseBillingMapJson,"+key + ", e:" + e.getMessage());
        }

        if (ret == null) {
            ret = new HashMap<>();
        }
        return ret;
    }

    /**
     * First step of the review flow: requests review info and keeps it in mReviewInfo for
     * handleLaunchReview. Failures carry the code from getReviewErrorCode, so callers see either 1
     * or one of its fixed codes.
     */
    private void handleRequestReview(SDKCallBack.Extend extend) {
        if (mReviewManager == null) {
            extend.callback(1, "ReviewManager not initialized");
            return;
        }
        RustorePayGAReport.reportReviewInfoStart();
        mReviewManager.requestReviewFlow()
                .addOnSuccessListener(reviewInfo -> {
                   mReviewInfo = reviewInfo;
                    RustorePayGAReport.reportReviewInfoSucc();
                    extend.callback(0, "Review requested successfully");
                })
                .addOnFailureListener(throwable -> {
                    SDKLog.e("Request review failed: " + throwable.getMessage());
                    int errorCode = getReviewErrorCode(throwable);
                    RustorePayGAReport.reportReviewInfoFail(errorCode, throwable.getMessage());
                    extend.callback(errorCode, throwable.getMessage());
                });
    }

    /**
     * Second step: needs both init and a prior successful review request, answering code 1
     * otherwise. It launches the flow with the stored info and reports success once the flow
     * finishes.
     */
    private void handleLaunchReview(SDKCallBack.Extend extend) {
        if (mReviewManager == null) {
            extend.callback(1, "ReviewManager not initialized");
            return;
        }

        if (mReviewInfo == null) {
            extend.callback(1, "ReviewInfo not available, please request review first");
            return;
        }
        RustorePayGAReport.reportReviewStart();
        mReviewManager.launchReviewFlow(mReviewInfo)
                .addOnSuccessListener(result -> {
                    // 用户已经完成评价流程
                    RustorePayGAReport.reportReviewSucc();
                    extend.callback(0, "Review flow finished");
                })
                .addOnFailureListener(throwable -> {
                    SDKLog.e("Launch review failed: " + throwable.getMessage());
                    int errorCode = getReviewErrorCode(throwable);
                    RustorePayGAReport.reportReviewFail(errorCode, throwable.getMessage());
                    extend.callback(errorCode, throwable.getMessage());
                });
    }

    /**
     * Maps review and RuStore exceptions to fixed numeric codes. The first matching instanceof
     * wins, so the general RuStoreException test sits after the specific types, and any other
     * throwable falls back to 1.
     */
    private int getReviewErrorCode(Throwable throwable) {
        if (throwable instanceof RuStoreNotInstalledException) {
            return 26012001;
        } else if (throwable instanceof RuStoreOutdatedException) {
            return 26012002;
        } else if (throwable instanceof RuStoreUserUnauthorizedException) {
            return 26012003;
        } else if (throwable instanceof RuStoreUserBannedException) {
            return 26012004;
        } else if (throwable instanceof RuStoreApplicationBannedException) {
            return 26012005;
        } else if (throwable instanceof RuStoreRequestLimitReached) {
            return 26012006;
        } else if (throwable instanceof RuStoreReviewExists) {
            return 26012007;
        } else if (throwable instanceof RuStoreInvalidReviewInfo) {
            return 26012008;
        } else if (throwable instanceof RuStoreException) {
            return 26012009;
        } else {
            return 1;
        }
    }

}
