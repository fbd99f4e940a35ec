package com.alritra.gamesdk.util;

import com.alritra.gamesdk.event.data.PayEventData;

/**
 * Order status. (Placeholder: the pay issue gives it its behaviour.)
 */
public class QueryOrder {

    public void queryOrderStatus(PayEventData.PayData payData) {
    }
}
