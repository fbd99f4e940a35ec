/*
 * Builds a parameter set for each step of the RuStore flow and hands it to the GA SDK tracker.
 * Every set starts from commonParams, which tags the pay type. The pay and delivery steps add
 * order and purchase fields through payParams, and each event ends with sdk_event_type: "normal"
 * for starts and successes, "abnormal" for failures. The methods keep no state, so callers decide
 * when and in what order each step is reported.
 */
package com.alritra.gamecenter.android.third;

import com.barton.log.builder.ParamsBuilder;
import com.barton.log.ebarton.EventType;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;

import org.json.JSONObject;

import ru.rustore.sdk.pay.model.ProductPurchaseResult;

/**
 * Static reporters for the RuStore flow: pay, server delivery, billing points and review. Each
 * tracks its event under EventType.PAY.
 */
public class RustorePayGAReport {

    /**
     * 启动渠道付款 开始
     */
    public static void reportPayStart(PayEventData.PayData payData) {
        // No RuStore result exists before the pay starts, so payParams gets null and adds only the
        // request's fields.
        track("sdk_c_request_channel_pay_start", payParams(payData, null).append("sdk_event_type", "normal"));
    }

    /**
     * 渠道付款成功
     */
    public static void reportPaySucc(PayEventData.PayData payData, ProductPurchaseResult result) {
        track("sdk_c_request_channel_pay_succ", payParams(payData, result).append("sdk_event_type", "normal"));
    }

    /**
     * 渠道付款失败
     */
    public static void reportPayFail(PayEventData.PayData payData, String channelErrorCode, String channelErrorMsg) {
        // Channel failures use the sdk_channel_error_* keys, while the delivery failures below use
        // sdk_error_*.
        track("sdk_c_request_channel_pay_fail", payParams(payData, null)
                .append("sdk_channel_error_code", channelErrorCode)
                .append("sdk_channel_error_msg", channelErrorMsg)
                .append("sdk_event_type", "abnormal"));
    }

    /**
     * 收货开始
     */
    public static void reportServerStart(PayEventData.PayData payData, ProductPurchaseResult result) {
        track("sdk_c_charge_callback_start", payParams(payData, result).append("sdk_event_type", "normal"));
    }

    /**
     * 收货成功
     */
    public static void reportServerSucc(PayEventData.PayData payData, ProductPurchaseResult result, JSONObject answer) {
        // String.valueOf writes a null answer as the text "null" instead of failing.
        track("sdk_c_charge_callback_succ", payParams(payData, result)
                .append("sdk_event_tips", String.valueOf(answer))
                .append("sdk_event_type", "normal"));
    }

    /**
     * 收货失败
     */
    public static void reportServerFail(PayEventData.PayData payData, ProductPurchaseResult result, String errorCode, String errorMsg) {
        track("sdk_c_charge_callback_fail", payParams(payData, result)
                .append("sdk_error_code", errorCode)
                .append("sdk_error_msg", errorMsg)
                .append("sdk_event_type", "abnormal"));
    }

    /**
     * 获取计费点开始
     */
    public static void reportGetBillingPointStart() {
        // Billing point events carry only the pay type, with no order fields.
        track("sdk_c_get_billing_point_start", commonParams().append("sdk_event_type", "normal"));
    }

    /**
     * 获取计费点成功
     */
    public static void reportGetBillingPointSucc() {
        track("sdk_c_get_billing_point_succ", commonParams().append("sdk_event_type", "normal"));
    }

    /**
     * 获取计费点失败
     */
    public static void reportGetBillingPointFail(String errorCode, String msg) {
        track("sdk_c_get_billing_point_fail", commonParams()
                .append("sdk_error_code", errorCode)
                .append("sdk_error_msg", msg)
                .append("sdk_event_type", "abnormal"));
    }

    /**
     * The review events carry no order either; each failure shares its parameter layout through
     * reviewFailParams.
     */
    public static void reportReviewInfoStart() {
        track("sdk_c_rustore_review_info_start", commonParams().append("sdk_event_type", "normal"));
    }

    public static void reportReviewInfoSucc() {
        track("sdk_c_rustore_review_info_succ", commonParams().append("sdk_event_type", "normal"));
    }

    public static void reportReviewInfoFail(int errorCode, String msg) {
        track("sdk_c_rustore_review_info_fail", reviewFailParams(errorCode, msg));
    }

    public static void reportReviewStart() {
        track("sdk_c_rustore_review_start", commonParams().append("sdk_event_type", "normal"));
    }

    public static void reportReviewSucc() {
        track("sdk_c_rustore_review_succ", commonParams().append("sdk_event_type", "normal"));
    }

    public static void reportReviewFail(int errorCode, String msg) {
        track("sdk_c_rustore_review_fail", reviewFailParams(errorCode, msg));
    }

    /**
     * The only place events leave this class; review events are also tracked under EventType.PAY.
     */
    private static void track(String event, ParamsBuilder builder) {
        GASDKMnanger.getGASDK().track(EventType.PAY, event, builder);
    }

    /**
     * The base of every event; the same pay type tag goes on review events too.
     */
    private static ParamsBuilder commonParams() {
        return SDKParamsBuilder.newInstance().append("sdk_pay_type", "rustore.global.app");
    }

    /**
     * The int code is sent as text, so code 1001 becomes "1001" under sdk_channel_error_code.
     */
    private static ParamsBuilder reviewFailParams(int errorCode, String msg) {
        return commonParams()
                .append("sdk_channel_error_code", String.valueOf(errorCode))
                .append("sdk_channel_error_msg", msg)
                .append("sdk_event_type", "abnormal");
    }

    /**
     * The request's product and order ids, then the RuStore result's fields when there is one.
     * A null request, or one without an order yet, adds only what it has.
     */
    private static ParamsBuilder payParams(PayEventData.PayData payData, ProductPurchaseResult result) {
        // The order track id comes from SDKParamsBuilder, so it is added even when payData is
        // null.
        ParamsBuilder builder = commonParams().append("sdk_order_track_id", SDKParamsBuilder.getOrderTrackId());
        if (payData != null) {
            // The code assumes payReq is set whenever payData is; appInfo is sent as the game's
            // order id.
            builder.append("sdk_product_id", payData.payReq.prodId)
                    .append("sdk_game_order_id", payData.payReq.appInfo);
            if (payData.orderInfo != null) {
                builder.append("sdk_order_id", payData.orderInfo.platformOrderId);
            }
        }
        if (result != null) {
            // The product and purchase ids are wrapper objects unwrapped with getValue; a missing
            // one appends null. The whole result's toString goes in as channel order info.
            builder.append("sdk_billing_point", result.getProductId() == null ? null : result.getProductId().getValue())
                    .append("sdk_channel_order_id", result.getPurchaseId() == null ? null : result.getPurchaseId().getValue())
                    .append("sdk_channel_order_info", result.toString());
        }
        return builder;
    }
}
