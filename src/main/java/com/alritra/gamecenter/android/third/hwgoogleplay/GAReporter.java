/*
 * Builds and sends payment analytics events for the Google Play billing flow: connecting, querying
 * products, launching payment, verifying, delivering, consuming and listing purchases. Each public
 * report method gets a fresh ParamsBuilder from getCommonParamsBuilder, adds fields for its step,
 * and hands it to GASDKMnanger.getGASDK().track under EventType.PAY with a fixed event name.
 * Shared helpers fill in fields from the pay request (appendReqParam) and from a Purchase
 * (appendPurchaseParam), which read the static maps and inventories on HwGooglePlay. The helpers
 * rely on call order: request fields are written before purchase fields, so checks in
 * appendPurchaseParam can see what the request already supplied.
 */
package com.alritra.gamecenter.android.third.hwgoogleplay;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.barton.log.builder.ParamsBuilder;
import com.barton.log.ebarton.EventType;
import com.alritra.gamecenter.android.third.HwGooglePlay;
import com.alritra.gamecenter.android.thirdSDK.HwGooglePlaySDK;
import com.alritra.gamesdk.api.HKProxySDKManager;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.util.SDKLog;

/**
 * Stateless holder of static methods; nothing is cached between calls, so each event is built from
 * the current state of HwGooglePlay, HwGooglePlaySDK and HKProxySDKManager at the moment it is
 * reported.
 */
public class GAReporter {


    /**
     * 查询所有SKU detail开始
     */
    public static void reportQuerySkuDetailsStart(boolean isSubOrIAP, int source) {
        // The scene is the caller's integer source turned into text, e.g. source 3 is sent as "3";
        // start and success events are tagged "normal", failures "abnormal".
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_google_pay_query_all_skudetails_start",
                getCommonParamsBuilder(isSubOrIAP, null)
                        .append("sdk_c_scene", String.valueOf(source))
                        .append("sdk_event_type", "normal"));
    }

    /**
     * 查询所有SKU detail fail
     */
    public static void reportQuerySkuDetailsFail(boolean isSubOrIAP, int source, String channelErrorMsg, String channelErrorCode, String errorMsg, String errorCode, String eventTips) {
        // Every error field here goes through appendNotNullValue, so a null or empty code or
        // message is left out of the event instead of being sent.
        ParamsBuilder builder = getCommonParamsBuilder(isSubOrIAP, null);
        appendNotNullValue(builder, "sdk_channel_error_code", channelErrorCode);
        appendNotNullValue(builder, "sdk_channel_error_msg", channelErrorMsg);
        appendNotNullValue(builder, "sdk_error_code", errorCode);
        appendNotNullValue(builder, "sdk_error_msg", errorMsg);
        appendNotNullValue(builder, "sdk_event_tips", eventTips);
        builder.append("sdk_c_scene", String.valueOf(source))
                .append("sdk_event_type", "abnormal");
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_google_pay_query_all_skudetails_fail", builder);
    }

    /**
     * The two counts are passed through as the caller's strings, so comparing response and request
     * counts is left to whoever reads the event.
     */
    public static void reportQuerySkuDetailsSucc(boolean isSubOrIAP, int source, String responseCount, String requestCount) {
        ParamsBuilder builder = getCommonParamsBuilder(isSubOrIAP, null);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_google_pay_query_all_skudetails_succ",
                builder.append("sdk_c_scene", String.valueOf(source))
                        .append("responseCount", responseCount)
                        .append("requestCount", requestCount)
                        .append("sdk_event_type", "normal"));
    }

    /**
     * 获取计费点开始
     */
    public static void reportGetBillingPointStart(int source) {
        // Passes false with no request, so sdk_pay_type always comes from the non-subscription
        // branch of getDefaultPayType.
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_get_billing_point_start",
                getCommonParamsBuilder(false, null)
                        .append("sdk_c_scene", String.valueOf(source))
                        .append("sdk_event_type", "normal"));
    }

    /**
     * 获取计费点失败
     */
    public static void reportGetBillingPointFail(int source, String msg, String errorCode, String eventTips) {
        // Unlike the sku-details failure, these error fields are appended directly, so null values
        // reach the builder as they are.
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_get_billing_point_fail",
                getCommonParamsBuilder(false, null)
                        .append("sdk_c_scene", String.valueOf(source))
                        .append("sdk_event_type", "abnormal")
                        .append("sdk_error_msg", msg)
                        .append("sdk_error_code", errorCode)
                        .append("sdk_event_tips", eventTips));
    }

    /**
     * 获取计费点成功
     */
    public static void reportGetBillingPointSucc(int source) {
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_get_billing_point_succ",
                getCommonParamsBuilder(false, null)
                        .append("sdk_c_scene", String.valueOf(source))
                        .append("sdk_event_type", "normal"));
    }

    /**
     * 获取计费点-渠道开始
     */
    public static void reportGetBillingPointByChannelStart(boolean isSubOrIAP, PayEventData.PayData payData, String googleProdId) {
        // Passing payData makes getCommonParamsBuilder add the request's pay type, product id,
        // game order id, track id and platform order id before the billing point is added.
        ParamsBuilder builder=getCommonParamsBuilder(isSubOrIAP, payData);
        builder.append("sdk_billing_point", googleProdId)
                .append("sdk_event_type", "normal");
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_get_billing_point_by_channel_start", builder);
    }

    /**
     * 获取计费点-渠道成功
     */
    public static void reportGetBillingPointByChannelSucc(boolean isSubOrIAP, PayEventData.PayData payData, String googleProdId, String productDetails) {
        // productDetails is sent as the caller's text under sdk_channel_product_info alongside the
        // Google product id.
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_get_billing_point_by_channel_succ", getCommonParamsBuilder(isSubOrIAP, payData)
                .append("sdk_billing_point", googleProdId)
                .append("sdk_event_type", "normal")
                .append("sdk_channel_product_info",productDetails));
    }

    /**
     * 获取计费点-渠道失败
     */
    public static void reportGetBillingPointByChannelFail(boolean isSubOrIAP, PayEventData.PayData req, String googleProdId, String channelErrorMsg, String channelErrorCode) {
        // Channel error message and code are appended directly, with no check for empty values.
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_get_billing_point_by_channel_fail",
                getCommonParamsBuilder(isSubOrIAP, req)
                        .append("sdk_billing_point", googleProdId)
                        .append("sdk_channel_error_msg", channelErrorMsg)
                        .append("sdk_channel_error_code", channelErrorCode)
                        .append("sdk_event_type", "abnormal"));
    }


    /**
     * 渠道付款成功
     */
    public static void reportRequestChannelPaySucc(PayEventData.PayData payRequest, boolean isSubOrIAP, Purchase purchase) {
        // Request fields are written first so that appendPurchaseParam sees the request's
        // sdk_product_id and sdk_order_id and does not add purchase-derived ones for the same
        // keys.
        ParamsBuilder builder = getCommonParamsBuilder(isSubOrIAP, payRequest);
        appendPurchaseParam(builder, purchase, isSubOrIAP);
        builder.append("sdk_event_type", "normal");
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_channel_pay_succ", builder);
    }

    /**
     * 渠道付款失败
     */
    public static void reportRequestChannelPayFail(PayEventData.PayData payRequest, boolean isSubOrIAP, Purchase purchase, String channelErrorMsg, String channelErrorCode, String errorMsg) {
        ParamsBuilder builder = getCommonParamsBuilder(isSubOrIAP, payRequest);
        appendPurchaseParam(builder, purchase, isSubOrIAP);
        builder.append("sdk_channel_error_code", channelErrorCode)
                .append("sdk_channel_error_msg", channelErrorMsg)
                .append("sdk_event_type", "abnormal");
        // The SDK-side error message is optional and left out when empty, while the channel error
        // fields are always appended.
        appendNotNullValue(builder, "sdk_error_msg", errorMsg);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_channel_pay_fail", builder);
    }

    /**
     * 收货开始
     */
    public static void reportChargeCallbackStart(int source, String price, String currencyCode, String priceAmountMicros, String uid, String uidPath, String action, boolean isSubOrIAP, Purchase purchase, String orderTrackId) {
        // No request is passed, so sdk_product_id and sdk_order_id can only come from the purchase
        // inside appendPurchaseParam.
        ParamsBuilder builder = getCommonParamsBuilder(isSubOrIAP, null);
        appendPurchaseParam(builder, purchase, isSubOrIAP);
        // These price fields are appended after appendPurchaseParam; for a subscription
        // appendPriceInfo may already have added sdk_succ_price, sdk_succ_price_amount and
        // sdk_succ_currency from the inventory, so the builder receives both sets.
        builder.append("sdk_order_track_id", orderTrackId)
                .append("sdk_order_status", action)
                .append("sdk_c_scene", String.valueOf(source))

                .append("sdk_succ_price", price)
                .append("sdk_succ_price_amount", priceAmountMicros)
                .append("sdk_succ_currency", currencyCode)
                .append("sdk_user_id_path", uidPath)
                .append("sdk_user_id", uid)
                .append("sdk_event_type", "normal");
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_charge_callback_start", builder);
    }

    /**
     * 收货失败
     */
    public static void reportChargeCallbackFail(int source, String price, String currencyCode, String priceAmountMicros, String uid, String uidPath, String action, boolean isSubOrIAP, Purchase purchase, String orderTrackId, String errorCode, String errorMsg) {
        ParamsBuilder builder = getCommonParamsBuilder(isSubOrIAP, null);
        appendPurchaseParam(builder, purchase, isSubOrIAP);
        builder.append("sdk_order_track_id", orderTrackId)
                .append("sdk_order_status", action)
                .append("sdk_c_scene", String.valueOf(source))

                .append("sdk_succ_price", price)
                .append("sdk_succ_price_amount", priceAmountMicros)
                .append("sdk_succ_currency", currencyCode)
                .append("sdk_user_id_path", uidPath)
                .append("sdk_user_id", uid)

                .append("sdk_error_msg", errorMsg)
                .append("sdk_event_type", "abnormal");
        // The error code is optional here, while the error message above is always appended.
        appendNotNullValue(builder, "sdk_error_code", errorCode);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_charge_callback_fail", builder);
    }

    /**
     * 收货成功
     */
    public static void reportChargeCallbackSucc(int source, String price, String currencyCode, String priceAmountMicros, String uid, String uidPath, String action, boolean isSubOrIAP, Purchase purchase, String orderTrackId, String code, String orderId) {
        // The success variant sends the caller's code under sdk_error_code and only adds an order
        // id when one is given.
        ParamsBuilder builder = getCommonParamsBuilder(isSubOrIAP, null);
        appendPurchaseParam(builder, purchase, isSubOrIAP);
        builder.append("sdk_order_track_id", orderTrackId)
                .append("sdk_order_status", action)
                .append("sdk_c_scene", String.valueOf(source))

                .append("sdk_succ_price", price)
                .append("sdk_succ_price_amount", priceAmountMicros)
                .append("sdk_succ_currency", currencyCode)
                .append("sdk_user_id_path", uidPath)
                .append("sdk_user_id", uid)

                .append("sdk_error_code", code)
                .append("sdk_event_type", "normal");
        // orderId is appended after appendPurchaseParam, which may already have added an
        // sdk_order_id taken from the purchase's profile identifier.
        appendNotNullValue(builder, "sdk_order_id", orderId);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_charge_callback_succ", builder);
    }


    /**
     * Same fields as the charge-callback start event, reported under the notice-delivery event
     * name.
     */
    public static void reportLocalDeliverStart(int source, String price, String currencyCode, String priceAmountMicros, String uid, String uidPath, String action, boolean isSubOrIAP, Purchase purchase, String orderTrackId) {
        ParamsBuilder builder = getCommonParamsBuilder(isSubOrIAP, null);
        appendPurchaseParam(builder, purchase, isSubOrIAP);
        builder.append("sdk_order_track_id", orderTrackId)
                .append("sdk_order_status", action)
                .append("sdk_c_scene", String.valueOf(source))

                .append("sdk_succ_price", price)
                .append("sdk_succ_price_amount", priceAmountMicros)
                .append("sdk_succ_currency", currencyCode)
                .append("sdk_user_id_path", uidPath)
                .append("sdk_user_id", uid)
                .append("sdk_event_type", "normal");
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_notice_delivery_start", builder);
    }

    /**
     * Mirrors reportLocalDeliverStart for the success step of local delivery.
     */
    public static void reportLocalDeliverSucc(int source, String price, String currencyCode, String priceAmountMicros, String uid, String uidPath, String action, boolean isSubOrIAP, Purchase purchase, String orderTrackId) {
        ParamsBuilder builder = getCommonParamsBuilder(isSubOrIAP, null);
        appendPurchaseParam(builder, purchase, isSubOrIAP);
        builder.append("sdk_order_track_id", orderTrackId)
                .append("sdk_order_status", action)
                .append("sdk_c_scene", String.valueOf(source))

                .append("sdk_succ_price", price)
                .append("sdk_succ_price_amount", priceAmountMicros)
                .append("sdk_succ_currency", currencyCode)
                .append("sdk_user_id_path", uidPath)
                .append("sdk_user_id", uid)
                .append("sdk_event_type", "normal");
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_notice_delivery_succ", builder);
    }

    /**
     * 订单校验没有通过
     */
    public static void reportCheckPurchaseIllegality(int source, String price, String currencyCode, String priceAmountMicros, String uid, String uidPath, String action, boolean isSubOrIAP, Purchase purchase, String orderTrackId, String errorMsg) {
        // The purchase signature is sent as the event tip and the channel error code is a fixed
        // string, so failed checks are told apart by sdk_channel_error_msg.
        ParamsBuilder builder = getCommonParamsBuilder(isSubOrIAP, null);
        appendPurchaseParam(builder, purchase, isSubOrIAP);
        builder.append("sdk_order_track_id", orderTrackId)
                .append("sdk_order_status", action)
                .append("sdk_c_scene", String.valueOf(source))

                .append("sdk_succ_price", price)
                .append("sdk_succ_price_amount", priceAmountMicros)
                .append("sdk_succ_currency", currencyCode)
                .append("sdk_user_id_path", uidPath)
                .append("sdk_user_id", uid)

                .append("sdk_event_tips", purchase.getSignature())
                .append("sdk_channel_error_code", "defualt_params")
                .append("sdk_channel_error_msg", errorMsg)
                .append("sdk_event_type", "abnormal");
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_check_pay_status_by_channel_fail", builder);
    }

    /**
     * 查询已购买列表开始
     */
    public static void reportCheckPurchasedListStart(int source) {
        // Purchased-list events pass false, so pay type and product mapping follow the in-app
        // path.
        ParamsBuilder builder = getCommonParamsBuilder(false, null);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_check_purchased_list_start",
                builder.append("sdk_c_scene", String.valueOf(source))
                        .append("sdk_event_type", "normal"));
    }

    /**
     * 查询已购买列表成功
     */
    public static void reportCheckPurchasedListSucc(int source, Purchase purchase) {
        ParamsBuilder builder = getCommonParamsBuilder(false, null);
        // With isSubs false the billing point is looked up in HwGooglePlay.productMap and no
        // subscription price or auto-renew fields are added, even for a subscription purchase.
        appendPurchaseParam(builder,purchase,false);
        builder.append("sdk_c_scene", String.valueOf(source))
                .append("sdk_event_type", "normal");
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_check_purchased_list_succ", builder);
    }

    /**
     * 查询已购买列表失败
     */
    public static void reportCheckPurchasedListFail(int source, String channelErrorMsg, String channelErrorCode, String eventTips) {
        // All failure fields are appended directly, including a null eventTips.
        ParamsBuilder builder = getCommonParamsBuilder(false, null);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_check_purchased_list_fail",
                builder.append("sdk_c_scene", String.valueOf(source))
                        .append("sdk_channel_error_msg", channelErrorMsg)
                        .append("sdk_channel_error_code", channelErrorCode)
                        .append("sdk_event_tips", eventTips)
                        .append("sdk_event_type", "abnormal"));
    }

    /**
     * 消耗商品开始
     */
    public static void reportConsumeBillStart(Purchase purchase, String orderId, String action) {
        // Consume events carry no request, so the purchase supplies the product and, possibly, an
        // order id.
        ParamsBuilder builder = getCommonParamsBuilder(false, null);
        appendPurchaseParam(builder, purchase, false);

        // orderId is added after the purchase fields, so both this value and one derived from the
        // purchase profile identifier can be appended under sdk_order_id.
        builder.append("sdk_order_id", orderId)
                .append("sdk_order_status", action)
                .append("sdk_event_type", "normal");
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_consume_bill_start", builder);

    }

    /**
     * 消耗商品成功
     */
    public static void reportConsumeBillSucc(Purchase purchase, String orderId, String action) {
        // Same fields as the consume start event, tagged "normal" under the success name.
        ParamsBuilder builder = getCommonParamsBuilder(false, null);
        appendPurchaseParam(builder, purchase, false);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_consume_bill_succ",
                builder.append("sdk_order_id", orderId)
                        .append("sdk_order_status", action)
                        .append("sdk_event_type", "normal"));
    }

    /**
     * 消耗商品失败
     */
    public static void reportConsumeBillFail(Purchase purchase, String orderId, String action, String channelErrorMsg, String channelErrorCode) {
        ParamsBuilder builder = getCommonParamsBuilder(false, null);
        appendPurchaseParam(builder, purchase, false);

        // String.valueOf turns a null action into the text "null" here, while the start and
        // success variants append action as given.
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_consume_bill_fail",
                builder.append("sdk_order_id", orderId)
                        .append("sdk_order_status", String.valueOf(action))
                        .append("sdk_event_type", "abnormal")
                        .append("sdk_channel_error_code", channelErrorCode)
                        .append("sdk_channel_error_msg", channelErrorMsg));

    }

    /**
     * 启动渠道付款 开始
     */
    public static void reportRequestChannelPayStart(boolean isSubOrIAP, PayEventData.PayData req, String googleProdId, String productInfo, String eventTips) {
        // Product info and tips are appended directly, so null values from the caller are passed
        // through.
        ParamsBuilder builder = getCommonParamsBuilder(isSubOrIAP, req);
        builder.append("sdk_channel_product_info", productInfo)
                .append("sdk_billing_point", googleProdId)
                .append("sdk_event_type", "normal")
                .append("sdk_event_tips", eventTips);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_channel_pay_start", builder);
    }

    /**
     * google 连接开始
     */
    public static void reportGooglePayConnectStart(int source) {
        // Connection events carry only the scene and the common fields, since no product or
        // purchase exists yet.
        ParamsBuilder builder = getCommonParamsBuilder(false, null);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_google_pay_connect_start",
                builder.append("sdk_c_scene", String.valueOf(source))
                        .append("sdk_event_type", "normal"));

    }

    /**
     * google 连接成功
     */
    public static void reportGooglePayConnectSucc(int source) {
        ParamsBuilder builder = getCommonParamsBuilder(false, null);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_google_pay_connect_succ",
                builder.append("sdk_c_scene", String.valueOf(source))
                        .append("sdk_event_type", "normal"));
    }

    /**
     * google 连接失败
     */
    public static void reportGooglePayConnectFail(int source, String channelErrorMsg, String channelErrorCode) {
        // The channel error code and message describe why the billing connection failed.
        ParamsBuilder builder = getCommonParamsBuilder(false, null);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_google_pay_connect_fail",
                builder.append("sdk_c_scene", String.valueOf(source))
                        .append("sdk_event_type", "abnormal")
                        .append("sdk_channel_error_code", channelErrorCode)
                        .append("sdk_channel_error_msg", channelErrorMsg));
    }

    /**
     * 保存sp1
     */
    public static void reportSaveSP1(int source, boolean isSubOrIAP, String sp1Data) {
        // SP1 and SP2 events carry the stored data and scene but no sdk_event_type.
        ParamsBuilder builder = getCommonParamsBuilder(isSubOrIAP, null);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_save_sp1",
                builder.append("sdk_sp1_data", sp1Data)
                        .append("sdk_c_scene", String.valueOf(source)));
    }

    /**
     * 保存sp2
     */
    public static void reportSaveSP2(int source, boolean isSubOrIAP, String sp2Data) {
        // Mirrors reportSaveSP1 for the second stored data set under sdk_sp2_data.
        ParamsBuilder builder = getCommonParamsBuilder(isSubOrIAP, null);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_save_sp2",
                builder.append("sdk_sp2_data", sp2Data)
                        .append("sdk_c_scene", String.valueOf(source)));

    }


    /**
     * Only the common fields are sent; isSubOrIAP decides the pay type.
     */
    public static void reportRequestSKUStart(boolean isSubOrIAP) {
        ParamsBuilder builder = getCommonParamsBuilder(isSubOrIAP, null);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_channel_product_start", builder);

    }


    /**
     * Only responseCount is put into the event, as text under proj_resp_count.
     */
    public static void reportRequestSKUSucc(int code, int responseCount) {
        ParamsBuilder builder = getCommonParamsBuilder(false, null);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_channel_product_succ",
                builder.append("proj_resp_count", String.valueOf(responseCount)));
    }


    /**
     * The integer code is turned into text for sdk_error_code.
     */
    public static void reportRequestSKUFail(int code, String errorMsg) {
        ParamsBuilder builder = getCommonParamsBuilder(false, null);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_request_channel_product_fail",
                builder.append("sdk_error_code", String.valueOf(code))
                        .append("sdk_error_msg", errorMsg));
    }


    /**
     * 获得ga转化过的商品ID
     */
    public static String getGAProductID(boolean isSubsOrIAP, String googleId) {
        // Starts as empty text so that a missing map gives "" instead of a lookup.
        String result = "";
        // true selects HwGooglePlay.subsProductMap and false HwGooglePlay.productMap; either way
        // the result is whatever that map returns for googleId.
        if (isSubsOrIAP) {
            // 订阅
            result = HwGooglePlay.subsProductMap != null ? HwGooglePlay.subsProductMap.get(googleId) : "";
        } else {
            // 内购
            result = HwGooglePlay.productMap != null ? HwGooglePlay.productMap.get(googleId) : "";
        }
        return result;
    }

    /**
     * 获得公共参数
     */
    private static ParamsBuilder getCommonParamsBuilder(boolean isSubsOrIAP, PayEventData.PayData req) {
        // A new builder per event, so no fields carry over from one report to the next.
        ParamsBuilder builder = SDKParamsBuilder.newInstance();

        // The proxy-mode flag is only added when true; events outside proxy mode do not carry the
        // key at all.
        if (HKProxySDKManager.ins().isProxyMode()) {
            builder.append("sdk_is_proxy_mode", "true");
        }
        // Fixed channel metadata strings, followed by the default pay type for the subscription or
        // in-app path.
        builder.append("sdk_channel_update_time", "2025-07-16")
                .append("sdk_channel_version", "7.1.1")
                .append("sdk_pay_type", getDefaultPayType(isSubsOrIAP));
        // Request fields come last, so a request's own pay type is appended after the default one.
        appendReqParam(builder, req);
        return builder;
    }

    /**
     * Does nothing when purchase is null; otherwise only the first product of the purchase is used
     * for the billing point, product mapping, price lookup and SP1 lookup.
     */
    private static void appendPurchaseParam(ParamsBuilder builder, Purchase purchase, boolean isSubs) {
        if (purchase != null) {

            appendNotNullValue(builder, "sdk_billing_point", purchase.getProducts().get(0));
            // Skips the mapped product id when the request already supplied one, so the request's
            // product id wins over the Google-to-game mapping.
            if (!hasValidValue(builder, "sdk_product_id")) {
                // getGAProductID maps the Google id to the game's id; a null or empty mapping is
                // dropped by appendNotNullValue.
                appendNotNullValue(builder, "sdk_product_id", getGAProductID(isSubs, purchase.getProducts().get(0)));
            }

            appendNotNullValue(builder, "sdk_channel_order_info", purchase.getOriginalJson());
            appendNotNullValue(builder, "sdk_channel_order_id", purchase.getOrderId());
            appendNotNullValue(builder, "sdk_channel_purchase_token", purchase.getPurchaseToken());
            // Purchase time and state are numbers turned into text, so they are never empty and
            // always appended.
            appendNotNullValue(builder, "sdk_channel_purchase_time", String.valueOf(purchase.getPurchaseTime()));
            appendNotNullValue(builder, "sdk_pay_status", String.valueOf(purchase.getPurchaseState()));
            // Auto-renew and cached price fields are only added on the subscription path.
            if (isSubs) {
                builder.append("sdk_product_auto_renewing", String.valueOf(purchase.isAutoRenewing()));
                appendPriceInfo(builder,purchase.getProducts().get(0));
            }

            // SP1 data is looked up by product id and SP2 data by purchase token; an absent
            // inventory gives "" and so no field.
            appendNotNullValue(builder, "sdk_sp1_data", HwGooglePlay.inventory != null ? HwGooglePlay.inventory.getOneOfPurchase(purchase.getProducts().get(0)) : "");
            appendNotNullValue(builder, "sdk_sp2_data", HwGooglePlay.inventoryNew.getOneOfPurchase(purchase.getPurchaseToken()));
            // An order id from the purchase profile is only used when no sdk_order_id was set
            // earlier, e.g. from the request's orderInfo.
            if (!hasValidValue(builder, "sdk_order_id") && purchase.getAccountIdentifiers() != null) {
                // The profile identifier stored on the purchase is passed through Utils.decode
                // before being reported.
                String profileId = Utils.decode(purchase.getAccountIdentifiers().getObfuscatedProfileId());
                SDKLog.i("==" + "profileId：==" + profileId);
                // In proxy mode, for subscriptions or with sEnableV4 the decoded value is reported
                // as the platform order id; otherwise it is treated as the game's order id.
                if (HKProxySDKManager.ins().isProxyMode() || isSubs || HwGooglePlaySDK.sEnableV4) {
                    appendNotNullValue(builder, "sdk_order_id", profileId);
                } else {
                    appendNotNullValue(builder, "sdk_game_order_id", profileId);
                }
            }
        }
    }


    /**
     * Does nothing without a request; otherwise copies pay type, product id, game order id and a
     * track id computed by Utils.getOrderTrackId.
     */
    private static void appendReqParam(ParamsBuilder builder, PayEventData.PayData payReq) {
        if (payReq != null) {
            builder.append("sdk_pay_type", payReq.payType.paytype);
            builder.append("sdk_product_id", payReq.productInfo.prodId);
            builder.append("sdk_game_order_id", payReq.payReq.appInfo);
            builder.append("sdk_order_track_id", Utils.getOrderTrackId(payReq));

            // Only a proxy-mode SDKDirectlyPayData request takes its order id from proxyOrderInfo;
            // other requests, including non-direct ones in proxy mode, use orderInfo.
            if (HKProxySDKManager.ins().isProxyMode() && payReq instanceof PayEventData.SDKDirectlyPayData) {
                // 代理sdk模式下，有服务端的代理order id的话，则用这个，没有的话，还是用前面生成的order id
                if (((PayEventData.SDKDirectlyPayData) payReq).proxyOrderInfo != null && !TextUtils.isEmpty(((PayEventData.SDKDirectlyPayData) payReq).proxyOrderInfo.platformOrderId)) {
                    // An empty proxy platform order id adds nothing, so no order id is sent for
                    // that request at this step.
                    appendNotNullValue(builder, "sdk_order_id", ((PayEventData.SDKDirectlyPayData) payReq).proxyOrderInfo.platformOrderId);
                }
            } else {
                if (payReq.orderInfo != null) {
                    // appendNotNullValue drops a null or empty platformOrderId.
                    appendNotNullValue(builder, "sdk_order_id", payReq.orderInfo.platformOrderId);
                }
            }
            // The offer token is only sent when present, which the empty check above ensures.
            if (!TextUtils.isEmpty(payReq.payReq.offerToken)) {
                builder.append("sdk_channel_offerid_token", payReq.payReq.offerToken);
            }
            // For subscriptions, the value stored in subsBillingMap for the product id is used as
            // the key for the inventory price lookup.
            if (payReq.payReq.productType == PayEventData.ProductType.SUBS && HwGooglePlay.subsBillingMap != null && !TextUtils.isEmpty(HwGooglePlay.subsBillingMap.get(payReq.payReq.prodId))) {
                appendPriceInfo(builder,HwGooglePlay.subsBillingMap.get(payReq.payReq.prodId));
            }
        }
    }

    /**
     * Serialises the whole builder to JSON on each call and looks up key; a missing key gives
     * empty text and so false.
     */
    private static boolean hasValidValue(ParamsBuilder builder, String key) {
        String value = builder.toJSONObject().optString(key);
        if (!TextUtils.isEmpty(value)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either leaves the builder unchanged.
     */
    private static void appendNotNullValue(ParamsBuilder builder, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            builder.append(key, value);
        }
    }


    /**
     * Subscriptions always get the subscription type; in-app payments check proxy mode before
     * sEnableV4, e.g. non-proxy with sEnableV4 true gives "googleiab.global.app" and with it false
     * gives "googleiab.v3".
     */
    public static String getDefaultPayType(boolean isSubs) {
        if (isSubs) {
            return "googleiab.global.app.sub";
        } else {
            if (HKProxySDKManager.ins().isProxyMode()) {
                return "google.global.app";
            } else if (HwGooglePlaySDK.sEnableV4) {
                return "googleiab.global.app";
            }
            return "googleiab.v3";
        }
    }


    /**
     * 渠道商品信息
     */
    private static ParamsBuilder appendPriceInfo(ParamsBuilder builder,String googleId) {
        // Any exception while reading the cached purchase is swallowed, so the event is still sent
        // with whatever fields were appended before the failure.
        try {
            // Price fields are only added when the inventory exists and holds a cached purchase
            // for googleId.
            if (HwGooglePlay.inventory != null && HwGooglePlay.inventory.getPurchase(googleId) != null) {
                CachePurchase cachePurchase = HwGooglePlay.inventory.getPurchase(googleId);
                builder.append("sdk_succ_price", cachePurchase.getSkuPrice())
                        .append("sdk_succ_price_amount", cachePurchase.getPriceAmountMicros())
                        .append("sdk_product_price", cachePurchase.getProPrice())
                        .append("sdk_succ_currency", cachePurchase.getSkuPriceCode())
                        .append("sdk_product_payment_mode", cachePurchase.getPaymentMode())
                        .append("sdk_product_recurrence_mode", cachePurchase.getRecurrenceMode())
                        .append("sdk_product_billingcycle_count", cachePurchase.getBillingCycleCount());
            }
        } catch (Exception e) {
        }

        // Returns the same builder it was given, changed or not.
        return builder;
    }
}
