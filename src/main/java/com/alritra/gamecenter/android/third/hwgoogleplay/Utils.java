package com.alritra.gamecenter.android.third.hwgoogleplay;

import android.text.TextUtils;

import com.alritra.gamesdk.event.data.PayEventData;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

public class Utils {

    /**
     * URL-safe Base64 of the text, as the obfuscated ids and the cached signature are kept.
     */
    public static String encode(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The text of encode; "" when empty or not such an encoding.
     */
    public static String decode(String encoded) {
        if (TextUtils.isEmpty(encoded)) {
            return "";
        }
        try {
            return new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * The request's order track id; a new one ("P...") when there is none.
     */
    public static String getOrderTrackId(PayEventData.PayData req) {
        if (req != null && req.payReq != null && req.payReq.extra != null
                && !TextUtils.isEmpty(req.payReq.extra.get("sdk_order_track_id"))) {
            return req.payReq.extra.get("sdk_order_track_id");
        }
        return "P" + UUID.randomUUID().toString().substring(1);
    }

    public static boolean isSubsRequest(PayEventData.PayData req) {
        return req != null && req.payReq != null && req.payReq.productType == PayEventData.ProductType.SUBS;
    }
}
