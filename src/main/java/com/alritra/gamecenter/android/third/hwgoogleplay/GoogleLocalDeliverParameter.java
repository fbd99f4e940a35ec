/*
 * A flat set of public order and purchase fields that is turned into JSON for the game.
 */
package com.alritra.gamecenter.android.third.hwgoogleplay;

import com.google.gson.Gson;

/**
 * What a game that delivers locally is given for a purchase.
 */
public class GoogleLocalDeliverParameter {
    public String userId;
    public String prodId;
    public String prodCount;
    public String prodOrderId;
    public String platformOrderId;
    public String prodName;
    public String prodPrice;
    public String gameId;
    public String action;
    public String skuPrice;
    public String skuPriceCode;
    public String priceAmountMicros;
    public String accountId;
    public String userPath;
    public String purchaseToken;
    public String channelOrderId;
    public String orderTrackId;
    public String skuId;

    /**
     * Gson writes every public field under its own name, and by default it leaves out fields that
     * are null.
     */
    public String getJsonString() {
        return new Gson().toJson(this);
    }
}
