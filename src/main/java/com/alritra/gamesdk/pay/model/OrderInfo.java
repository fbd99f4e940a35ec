package com.alritra.gamesdk.pay.model;

import org.json.JSONObject;

/**
 * The server's order: its id and the channel data (orderGoogleIABCode, orderRuStoreCode).
 */
public class OrderInfo {
    public String platformOrderId;
    public JSONObject chargeData;
}
