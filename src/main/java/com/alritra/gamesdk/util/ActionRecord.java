package com.alritra.gamesdk.util;

import com.alritra.gamesdk.event.data.PayEventData;

/**
 * Order cancellation. (Placeholder: the pay issue gives it its behaviour.)
 */
public class ActionRecord {

    public static void cancelOrder(String platformOrderId, String payType, String msg, int code, PayEventData.PayData payData) {
    }
}
