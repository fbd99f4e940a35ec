// Stand-in for the RuStore SDK (outside code, not served by any registry here): the RuStore id of a product.
package ru.rustore.sdk.pay.model;

public final class ProductId {

    private final String value;

    public ProductId(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
