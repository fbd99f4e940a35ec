package com.alritra.gamesdk.pay.model;

/**
 * The product being paid for.
 */
public class ProductInfo {
    public String prodId;
    public String prodName;
    public int prodCount;
    public String prodPrice;
    public String userId;
    public String clientId;
}
