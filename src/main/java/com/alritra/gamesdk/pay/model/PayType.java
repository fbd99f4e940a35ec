package com.alritra.gamesdk.pay.model;

/**
 * A way to pay for a product, as the server lists it.
 */
public class PayType {
    public String paytype;
    public String name;
}
