/*
 * Holds the in-app product details in static maps that queryGoogleProductDetailsList replaces on
 * each successful query. queryList and startFlow also serve BillingManagerSubsProxy: the subs flag
 * picks the product type and the offer handling, and a store action decides which static fields
 * receive the results. startFlow queries one product and caches the order in
 * HwGooglePlay.inventory. It saves that cache before it launches the purchase through
 * BillingManager, so the purchase update can be matched back to the order.
 */
package com.alritra.gamecenter.android.third.hwgoogleplay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.gson.Gson;
import com.alritra.gamecenter.android.third.HwGooglePlay;
import com.alritra.gamecenter.android.thirdSDK.HwGooglePlaySDK;
import com.alritra.gamesdk.api.HKProxySDKManager;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.PayEventData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action2;

/**
 * In-app products: the details of the whole billing table (kept for the game's SKU list), and a
 * pay's purchase flow. The subscription proxy shares the code here.
 */
public class BillingManagerProxy {
    /** Google details by Google product id. */
    public static Map<String, ProductDetails> productDetailsMap;
    /** Our details by Google product id. */
    public static Map<String, OurSkuDetails> skuDetailsMap;
    /**
     * Our details in the order they were built; they are the same objects as the values of
     * skuDetailsMap.
     */
    public static List<OurSkuDetails> ourSkuDetailsList;

    public static class QueryGoogleProductDetailsListParam {
        public BillingManager billingManager;
        public Map<String, String> billingMap;
        public int what;
        public String payType;
        public SDKCallBack.Extend callback;
    }

    public static class StartInAppGooglePlayParam {
        public PayEventData.PayData req;
        public String googleProdId;
        public BillingManager billingManager;
        public SampleCallback callback;

        /**
         * Reports only the outcome of the details query; the purchase itself comes back through
         * BillingManager's listener.
         */
        public interface SampleCallback {
            void onQueryProductDetailsSucc();

            void onQueryProductDetailsFail(String errorMsg);
        }
    }

    /**
     * All three fields are replaced together and only on success; a failed query leaves the
     * previous maps in place.
     */
    public static void queryGoogleProductDetailsList(QueryGoogleProductDetailsListParam param) {
        queryList(param.billingManager, param.billingMap, false, param.what, param.payType, param.callback,
                (details, ours) -> {
                    productDetailsMap = details;
                    skuDetailsMap = bySku(ours);
                    ourSkuDetailsList = ours;
                });
    }

    public static void startInAppGooglePlay(StartInAppGooglePlayParam param) {
        startFlow(param.billingManager, param.req, param.googleProdId, false, param.callback);
    }

    /**
     * When two entries return the same getSku value, the later one in the list wins.
     */
    static Map<String, OurSkuDetails> bySku(List<OurSkuDetails> ours) {
        Map<String, OurSkuDetails> map = new HashMap<>();
        for (OurSkuDetails details : ours) {
            map.put(details.getSku(), details);
        }
        return map;
    }

    private static QueryProductDetailsParams.Product product(String googleProdId, boolean subs) {
        return QueryProductDetailsParams.Product.newBuilder().setProductId(googleProdId)
                .setProductType(subs ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP).build();
    }

    /**
     * For example, code 6 with message "err" gives "errorCode:6,msg:err".
     */
    private static String error(BillingResult result) {
        return "errorCode:" + result.getResponseCode() + ",msg:" + result.getDebugMessage();
    }

    /**
     * Queries the details of every product of the table (our id -> Google id), stores them and
     * answers the game's callback with our details as a JSON array. A command's failed connection
     * reports 1117.
     */
    static void queryList(BillingManager billingManager, final Map<String, String> billingMap, final boolean subs,
                          final int what, final String payType, final SDKCallBack.Extend callback,
                          final Action2<Map<String, ProductDetails>, List<OurSkuDetails>> store) {
        // An empty or null table is answered at once with status 1, and nothing is queried.
        if (billingMap == null || billingMap.isEmpty()) {
            GAReporter.reportQuerySkuDetailsFail(subs, what, null, null, "billing map is empty", null, null);
            if (callback != null) {
                callback.callback(1, "billing map is empty");
            }
            return;
        }
        final List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        // When two of our ids map to the same Google id, that id is asked for twice.
        for (String googleProdId : billingMap.values()) {
            products.add(product(googleProdId, subs));
        }
        // With a game callback the connection code is 1117, otherwise the caller's what. A failed
        // connection goes to the listener's onBillingSetupFinished and never reaches this lambda,
        // so the game's callback gets no answer then.
        billingManager.queryProductDetailsAsync(products, callback != null ? 1117 : what, (result, list) -> {
            // A failed query stores nothing and keeps the old maps.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                GAReporter.reportQuerySkuDetailsFail(subs, what, result.getDebugMessage(),
                        String.valueOf(result.getResponseCode()), null, null, null);
                if (callback != null) {
                    callback.callback(1, error(result));
                }
                return;
            }
            Map<String, ProductDetails> details = new HashMap<>();
            List<OurSkuDetails> ours = new ArrayList<>();
            // Each table entry is matched against every returned product, so Google ids absent
            // from the answer are skipped silently. Two of our ids sharing one Google id give two
            // OurSkuDetails but only one map entry.
            for (Map.Entry<String, String> kv : billingMap.entrySet()) {
                for (ProductDetails productDetails : list) {
                    if (productDetails.getProductId().equals(kv.getValue())) {
                        details.put(kv.getValue(), productDetails);
                        ours.add(new OurSkuDetails(kv.getKey(), productDetails, payType));
                    }
                }
            }
            // The maps are stored before the callback, so the game can read them as soon as it is
            // answered.
            store.call(details, ours);
            // Sends the returned count, then the asked count; 4 of 5 found gives "4" and "5".
            GAReporter.reportQuerySkuDetailsSucc(subs, what, String.valueOf(list.size()), String.valueOf(products.size()));
            if (callback != null) {
                callback.callback(0, new Gson().toJson(ours));
            }
        });
    }

    /**
     * Queries the product's details (a failed connection reports 1112), writes the order to SP1
     * under the Google product id and starts the billing flow. The flow carries the encoded user
     * id and, as profile id, the platform order id (proxy, subscription or V4) or the game's order
     * id.
     */
    static void startFlow(final BillingManager billingManager, final PayEventData.PayData req, final String googleProdId,
                          final boolean subs, final StartInAppGooglePlayParam.SampleCallback callback) {
        GAReporter.reportGetBillingPointByChannelStart(subs, req, googleProdId);
        // The connection code 1112 marks the details query of a pending pay.
        billingManager.queryProductDetailsAsync(Collections.singletonList(product(googleProdId, subs)), 1112, (result, list) -> {
            // An OK answer with an empty list is also a failure; its error text then carries the
            // OK code.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || list.isEmpty()) {
                GAReporter.reportGetBillingPointByChannelFail(subs, req, googleProdId, result.getDebugMessage(),
                        String.valueOf(result.getResponseCode()));
                callback.onQueryProductDetailsFail(error(result));
                return;
            }
            ProductDetails details = list.get(0);
            GAReporter.reportGetBillingPointByChannelSucc(subs, req, googleProdId, details.toString());
            callback.onQueryProductDetailsSucc();
            // Only subscriptions take the request's offer token; in-app flows pass null.
            String offerToken = subs ? req.payReq.offerToken : null;
            CachePurchase cache = newCache(req, details, subs);
            // The order is cached and the whole map saved before the flow starts, so the purchase
            // update can find it by Google product id.
            HwGooglePlay.inventory.addPurchase(googleProdId, cache);
            HwGooglePlay.savePurchaseCache("", new Gson().toJson(HwGooglePlay.inventory.getmPurchaseMap()), 1112, subs);
            GAReporter.reportRequestChannelPayStart(subs, req, googleProdId, details.toString(), null);
            // Proxy mode uses the proxy order id. Otherwise subscriptions and V4 use the platform
            // order id, and any other pay uses the game's order id (appInfo).
            String profileId = HKProxySDKManager.ins().isProxyMode() ? cache.proxyOrderId
                    : subs || HwGooglePlaySDK.sEnableV4 ? cache.platformOrderId : cache.developerPayload;
            billingManager.initiatePurchaseFlow(details, offerToken, Utils.encode(cache.userId), Utils.encode(profileId));
        });
    }

    private static CachePurchase newCache(PayEventData.PayData req, ProductDetails details, boolean subs) {
        CachePurchase cache = new CachePurchase();
        cache.userId = SDKWrapper.getInstance().getUid();
        cache.prodId = req.productInfo.prodId;
        cache.prodCount = String.valueOf(req.productInfo.prodCount);
        cache.prodName = req.productInfo.prodName;
        cache.proPrice = req.productInfo.prodPrice;
        cache.gameId = req.payReq.gameId;
        cache.developerPayload = req.payReq.appInfo;
        // Stays null when the request has no server order yet.
        cache.platformOrderId = req.orderInfo != null ? req.orderInfo.platformOrderId : null;
        // Only a direct SDK pay can carry a proxy order.
        if (req instanceof PayEventData.SDKDirectlyPayData && ((PayEventData.SDKDirectlyPayData) req).proxyOrderInfo != null) {
            cache.proxyOrderId = ((PayEventData.SDKDirectlyPayData) req).proxyOrderInfo.platformOrderId;
        }
        cache.orderTrackId = Utils.getOrderTrackId(req);
        cache.subs = subs;
        // A one-time offer is priced first; subscription offers are looked at only when there is
        // none.
        if (details.getOneTimePurchaseOfferDetails() != null) {
            ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
            setPrice(cache, offer.getFormattedPrice(), offer.getPriceCurrencyCode(), offer.getPriceAmountMicros());
        } else if (details.getSubscriptionOfferDetails() != null) {
            for (ProductDetails.SubscriptionOfferDetails offer : details.getSubscriptionOfferDetails()) {
                // Only the offer whose token matches the request's is priced, from its first
                // pricing phase. With no match, or a null request token, the price fields stay
                // null.
                if (offer.getOfferToken().equals(req.payReq.offerToken)) {
                    ProductDetails.PricingPhase phase = offer.getPricingPhases().getPricingPhaseList().get(0);
                    setPrice(cache, phase.getFormattedPrice(), phase.getPriceCurrencyCode(), phase.getPriceAmountMicros());
                    cache.paymentMode = phase.getBillingPeriod();
                    cache.recurrenceMode = String.valueOf(phase.getRecurrenceMode());
                    cache.billingCycleCount = String.valueOf(phase.getBillingCycleCount());
                }
            }
        }
        return cache;
    }

    /**
     * Micros are stored as text, so 990000 becomes "990000".
     */
    private static void setPrice(CachePurchase cache, String price, String currencyCode, long micros) {
        cache.skuPrice = price;
        cache.skuPriceCode = currencyCode;
        cache.priceAmountMicros = String.valueOf(micros);
    }
}
