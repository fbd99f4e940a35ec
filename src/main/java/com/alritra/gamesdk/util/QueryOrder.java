package com.alritra.gamesdk.util;

import com.alritra.gamesdk.data.DataManager;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.PayManager;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;

/**
 * Asks the server for an order's status a few times, a second apart, and calls the pay callback
 * 0 with the order id once it is delivered.
 */
public class QueryOrder {
    private static final int TRIES = 5;

    public void queryOrderStatus(PayEventData.PayData payData) {
        ask(payData, 1);
    }

    private void ask(final PayEventData.PayData payData, final int tried) {
        final String orderId = payData.orderInfo.platformOrderId;
        HashMap<String, String> params = new HashMap<>();
        params.put("platformOrderId", orderId);
        DataManager.getInstance().request("pay/status", params, (code, data, msg) -> {
            if (code == 0 && "delivered".equals(data.optString("status"))) {
                if (PayManager.getIns().finish(payData)) {
                    PayManager.callback(payData.payReq, 0, orderId);
                }
            } else if (tried < TRIES) {
                Observable.timer(1, TimeUnit.SECONDS).subscribe(t -> ask(payData, tried + 1));
            }
        });
    }
}
