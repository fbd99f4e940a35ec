// Stand-in for the RuStore SDK (outside code, not served by any registry here): the developer's order id that a purchase carries.
package ru.rustore.sdk.pay.model;

public final class OrderId {

    private final String value;

    public OrderId(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
