/*
 * Runs subscriptions through BillingManagerProxy's shared query and flow code with subs set to
 * true. The results go to this class's own static maps, kept apart from the in-app ones.
 */
package com.alritra.gamecenter.android.third.hwgoogleplay;

import com.android.billingclient.api.ProductDetails;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.event.data.PayEventData;

import java.util.List;
import java.util.Map;

/**
 * Subscriptions: as BillingManagerProxy, with the request's offer token in the flow.
 */
public class BillingManagerSubsProxy {
    /** Google details by Google product id. */
    public static Map<String, ProductDetails> subsProductDetailsMap;
    /** Our details by Google product id. */
    public static Map<String, OurSkuDetails> subsSkuDetailsMap;
    /**
     * Replaced together with the two maps, and only after a successful query.
     */
    public static List<OurSkuDetails> ourSubsSkuDetailsList;

    public static class QueryGoogleProductDetailsListParam {
        public BillingManager billingManager;
        public Map<String, String> subsBillingMap;
        public int what;
        public String subsPayType;
        public SDKCallBack.Extend callback;
    }

    public static class StartSubsGooglePlayParam {
        public PayEventData.PayData req;
        public String googleProdId;
        public BillingManager billingManager;
        public BillingManagerProxy.StartInAppGooglePlayParam.SampleCallback callback;
    }

    /**
     * A subs query shares the empty-table check and the 1117/what connection code rule of the
     * in-app path.
     */
    public static void queryGoogleProductDetailsList(QueryGoogleProductDetailsListParam param) {
        BillingManagerProxy.queryList(param.billingManager, param.subsBillingMap, true, param.what, param.subsPayType,
                param.callback, (details, ours) -> {
                    subsProductDetailsMap = details;
                    subsSkuDetailsMap = BillingManagerProxy.bySku(ours);
                    ourSubsSkuDetailsList = ours;
                });
    }

    /**
     * With subs true, startFlow passes the request's offer token, prices the matching subscription
     * offer and always uses the platform order id as profile id, except in proxy mode.
     */
    public static void startSubsGooglePlay(StartSubsGooglePlayParam param) {
        BillingManagerProxy.startFlow(param.billingManager, param.req, param.googleProdId, true, param.callback);
    }
}
