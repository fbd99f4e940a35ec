// Stand-in for the RuStore SDK (outside code, not served by any registry here): the currency code of a product's price.
package ru.rustore.sdk.pay.model;

public final class Currency {

    private final String value;

    public Currency(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
