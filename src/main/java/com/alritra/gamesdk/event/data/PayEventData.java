package com.alritra.gamesdk.event.data;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.pay.model.OrderInfo;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.pay.model.ProductInfo;

import java.util.HashMap;

/**
 * A pay request and the data that travels with it to a pay channel.
 */
public class PayEventData {

    public enum ProductType {
        CHARGE_DIRECT,
        CONSUME_DIAMOND,
        SUBS
    }

    public static class PayReq {
        public String prodId;
        public String prodName;
        public String prodCount;
        public String prodPrice;
        public String appInfo;
        public String gameId;
        public String offerToken;
        public ProductType productType;
        public SDKCallBack.Pay pay;
        public HashMap<String, String> extra;
    }

    public static class PayData {
        public PayReq payReq;
        public ProductInfo productInfo;
        public PayType payType;
        public OrderInfo orderInfo;
    }

    /**
     * In HK proxy mode: the proxy's order and the pay type the game chose.
     */
    public static class SDKDirectlyPayData extends PayData {
        public OrderInfo proxyOrderInfo;
        public String originalPayType;
    }
}
