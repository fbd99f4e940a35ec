/*
 * Pairs a RuStore product id with ourProductId from the billing table and adds its title,
 * description, price and currency. It has setters only, so its values are read by serialising the
 * object rather than through getters.
 */
package com.alritra.gamecenter.android.third;

/**
 * A RuStore product as thirdExtend answers it (serialised by Gson), with our product id.
 */
public class RustoreProductInfo {
    private String productId;
    private String ourProductId;
    private String title;
    private String description;
    private String price;
    private String currency;
    /**
     * Under Gson's default naming this field name is also the JSON key, so renaming it changes
     * what is sent.
     */
    private String price_currency_code;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setOurProductId(String ourProductId) {
        this.ourProductId = ourProductId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPrice_currency_code(String price_currency_code) {
        this.price_currency_code = price_currency_code;
    }
}
