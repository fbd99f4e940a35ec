// Stand-in for the RuStore SDK (outside code, not served by any registry here): the title of a product.
package ru.rustore.sdk.pay.model;

public final class Title {

    private final String value;

    public Title(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
