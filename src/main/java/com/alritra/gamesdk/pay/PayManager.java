/*
 * Receives PAY_BEGIN events and routes each request to payBegin. Diamond consumption is one server
 * call. Any other product fetches its pay types, builds a PayData from the request and the current
 * user, and thirdSDKPay creates a server order and hands it to the BaseThirdSDK that serves the
 * first type. The order handed over stays in pending: onResume asks again for its status through
 * QueryOrder, and finish clears it and records each reported PayData in a weak set so its result
 * counts only once. Results go to the request's own pay listener.
 */
package com.alritra.gamesdk.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.alritra.gamecenter.android.thirdSDK.BaseThirdSDK;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.api.HKProxySDKManager;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.DataManager;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.model.OrderInfo;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.pay.model.ProductInfo;
import com.alritra.gamesdk.util.QueryOrder;
import com.google.gson.Gson;

import org.json.JSONArray;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Pays a request from PAY_BEGIN: consumes diamonds on the server, or charges through the pay
 * channel serving the product's first pay type. Keeps the order last handed to a channel until
 * its result is reported.
 */
public class PayManager {
    /**
     * The constructor runs once, when this eager instance is created, so PAY_BEGIN has a single
     * subscriber from this class.
     */
    private static final PayManager ins = new PayManager();
    /**
     * Weak keys let an entry disappear once its PayData is no longer referenced elsewhere, so the
     * set does not keep every past order; membership follows PayData's equals.
     */
    private final Set<PayEventData.PayData> finished = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Guarded by this: the last order handed to a channel whose result has not been reported yet,
     * or null.
     */
    private PayEventData.PayData pending;

    private PayManager() {
        EventBus.subscribe("PAY_BEGIN", new EventHandler<PayEventData.PayReq>() {
            @Override
            public void call(PayEventData.PayReq req) {
                payBegin(req);
            }
        });
    }

    public static PayManager getIns() {
        return ins;
    }

    private void payBegin(final PayEventData.PayReq req) {
        if (req.productType == PayEventData.ProductType.CONSUME_DIAMOND) {
            // Consumption touches neither pending nor the registered pay callback, and it passes
            // the server's own code through rather than 1.
            DataManager.getInstance().request("pay/consume", params(req), (code, data, msg) -> callback(req, code, code == 0 ? data.toString() : msg));
            return;
        }
        // This request's listener is registered as the pay callback before any asynchronous step.
        SDKCallBacks.getIns().setPayCallback(req.pay);
        payTypes(req, (code, types, msg) -> {
            // The check short-circuits: types is null whenever code is not 0, so length is read
            // only on success. An empty list reports 1 with "no pay type for " and the product id.
            if (code != 0 || types.length() == 0) {
                callback(req, 1, code != 0 ? msg : "no pay type for " + req.prodId);
                return;
            }
            PayEventData.PayData payData = new PayEventData.PayData();
            payData.payReq = req;
            payData.productInfo = new ProductInfo();
            payData.productInfo.prodId = req.prodId;
            payData.productInfo.prodName = req.prodName;
            // An empty or null count becomes 1 and "3" becomes 3; text that is not a number throws
            // NumberFormatException inside this answer callback.
            payData.productInfo.prodCount = TextUtils.isEmpty(req.prodCount) ? 1 : Integer.parseInt(req.prodCount);
            payData.productInfo.prodPrice = req.prodPrice;
            payData.productInfo.userId = SDKWrapper.getInstance().getUid();
            payData.productInfo.clientId = SDKWrapper.getInstance().getClientId();
            // Only the first pay type is used, converted to PayType with Gson from its JSON text.
            thirdSDKPay(payData, new Gson().fromJson(types.optJSONObject(0).toString(), PayType.class));
        });
    }

    /**
     * Answers the product's pay types as a JSON array of PayType.
     */
    public void charge(PayEventData.PayReq payReq, final SDKCallBack.Base1 callback) {
        // Reports every pay type as a JSON array string, without creating an order.
        payTypes(payReq, (code, types, msg) -> callback.callback(code, code == 0 ? types.toString() : msg));
    }

    private void payTypes(PayEventData.PayReq req, final SDKCallBack<JSONArray> cb) {
        // On failure types is null, so callbacks must check the code before reading it.
        DataManager.getInstance().request("pay/types", params(req), (code, data, msg) -> cb.call(code, code == 0 ? data.optJSONArray("payTypes") : null, msg));
    }

    /**
     * Creates the order and hands it to the channel serving payType; 1 when none serves it. In HK
     * proxy mode the channel gets a SDKDirectlyPayData carrying the order as the proxy's.
     */
    public void thirdSDKPay(final PayEventData.PayData payData, final PayType payType) {
        // The channel is looked up before the order is created, so a pay type with no channel
        // never creates a server order.
        final BaseThirdSDK sdk = ThirdSDKManager.getIns().getSDKByPayType(payType.paytype);
        if (sdk == null) {
            callback(payData.payReq, 1, "no pay channel for " + payType.paytype);
            return;
        }
        payData.payType = payType;
        HashMap<String, String> params = params(payData.payReq);
        params.put("payType", payType.paytype);
        DataManager.getInstance().request("pay/order", params, (code, data, msg) -> {
            if (code != 0) {
                callback(payData.payReq, 1, msg);
                return;
            }
            OrderInfo order = new OrderInfo();
            order.platformOrderId = data.optString("platformOrderId");
            order.chargeData = data.optJSONObject("chargeData");
            PayEventData.PayData out = payData;
            // In proxy mode a new SDKDirectlyPayData carries the request, the product and the
            // order. The original payData only gains its payType, and the channel receives the
            // proxy object.
            if (HKProxySDKManager.ins().isProxyMode()) {
                PayEventData.SDKDirectlyPayData proxy = new PayEventData.SDKDirectlyPayData();
                proxy.payReq = payData.payReq;
                proxy.productInfo = payData.productInfo;
                proxy.payType = payType;
                proxy.proxyOrderInfo = order;
                proxy.originalPayType = payType.paytype;
                out = proxy;
            }
            out.orderInfo = order;
            // pending is set before sdk.pay, so a result reported during pay can already clear it
            // through finish. It replaces any earlier pending order, which onResume will then stop
            // querying.
            synchronized (this) {
                pending = out;
            }
            sdk.pay(out);
        });
    }

    /**
     * Asks again for the status of the order whose result is not known yet.
     */
    public void onResume(Activity act) {
        PayEventData.PayData payData;
        // The reference is copied under the lock, so the query runs without holding it.
        synchronized (this) {
            payData = pending;
        }
        if (payData != null) {
            new QueryOrder().queryOrderStatus(payData);
        }
    }

    /**
     * True the first time a result is reported for payData, which is then no longer pending.
     */
    public synchronized boolean finish(PayEventData.PayData payData) {
        // Only the same object clears pending, so finishing an older order leaves a newer pending
        // one in place.
        if (pending == payData) {
            pending = null;
        }
        // add returns false when the PayData is already recorded, so a second report for it
        // returns false.
        return finished.add(payData);
    }

    public static void callback(PayEventData.PayReq req, int code, String msg) {
        // A request without a pay listener drops its result.
        if (req.pay != null) {
            req.pay.callback(code, msg);
        }
    }

    private static HashMap<String, String> params(PayEventData.PayReq req) {
        HashMap<String, String> params = new HashMap<>();
        params.put("prodId", req.prodId);
        params.put("prodName", req.prodName);
        params.put("prodCount", req.prodCount);
        params.put("appInfo", req.appInfo);
        params.put("gameId", req.gameId);
        // req.extra must be non-null; null values are put into the map as they are.
        params.put("sdk_order_track_id", req.extra.get("sdk_order_track_id"));
        return params;
    }
}
