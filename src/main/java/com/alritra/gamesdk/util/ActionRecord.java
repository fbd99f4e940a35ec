package com.alritra.gamesdk.util;

import com.alritra.gamesdk.data.DataManager;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.PayManager;

import java.util.HashMap;

/**
 * Cancels an order that a channel did not pay.
 */
public class ActionRecord {

    /**
     * Tells the server, then calls the pay callback -1 for code 1 (the user cancelled), else 1.
     */
    public static void cancelOrder(final String platformOrderId, String payType, String msg, int code, PayEventData.PayData payData) {
        HashMap<String, String> params = new HashMap<>();
        params.put("platformOrderId", platformOrderId);
        params.put("payType", payType);
        params.put("code", String.valueOf(code));
        params.put("msg", msg);
        DataManager.getInstance().request("pay/cancel", params, (c, data, info) -> SDKLog.i("pay/cancel " + platformOrderId + ": " + info));
        if (PayManager.getIns().finish(payData)) {
            PayManager.callback(payData.payReq, code == 1 ? -1 : 1, msg);
        }
    }
}
