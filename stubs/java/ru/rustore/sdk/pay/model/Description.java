// Stand-in for the RuStore SDK (outside code, not served by any registry here): the description of a product.
package ru.rustore.sdk.pay.model;

public final class Description {

    private final String value;

    public Description(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
