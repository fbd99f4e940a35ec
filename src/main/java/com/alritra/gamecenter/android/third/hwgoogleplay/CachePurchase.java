package com.alritra.gamecenter.android.third.hwgoogleplay;

/**
 * An order as cached for its Google purchase: in SP1 by Google product id when the billing flow
 * starts, in SP2 by purchase token (with the purchase JSON and encoded signature) once bought.
 */
public class CachePurchase {
    String userId;
    String prodId;
    String prodCount;
    String prodName;
    String proPrice;
    String gameId;
    /** The game's order id (appInfo). */
    String developerPayload;
    String platformOrderId;
    String proxyOrderId;
    String orderTrackId;
    String skuPrice;
    String skuPriceCode;
    String priceAmountMicros;
    /** Subscriptions only: the billing period, recurrence mode and cycle count of the offer. */
    String paymentMode;
    String recurrenceMode;
    String billingCycleCount;
    boolean subs;
    String purchaseData;
    String signature;

    public String getUserId() {
        return userId;
    }

    public String getProdId() {
        return prodId;
    }

    public String getProdCount() {
        return prodCount;
    }

    public String getProdName() {
        return prodName;
    }

    public String getProPrice() {
        return proPrice;
    }

    public String getGameId() {
        return gameId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getPlatformOrderId() {
        return platformOrderId;
    }

    public String getProxyOrderId() {
        return proxyOrderId;
    }

    public String getOrderTrackId() {
        return orderTrackId;
    }

    public String getSkuPrice() {
        return skuPrice;
    }

    public String getSkuPriceCode() {
        return skuPriceCode;
    }

    public String getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getRecurrenceMode() {
        return recurrenceMode;
    }

    public String getBillingCycleCount() {
        return billingCycleCount;
    }

    public boolean isSubs() {
        return subs;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
