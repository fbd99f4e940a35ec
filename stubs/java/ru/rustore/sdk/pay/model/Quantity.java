// Stand-in for the RuStore SDK (outside code, not served by any registry here): how many units of a product a purchase buys.
package ru.rustore.sdk.pay.model;

public final class Quantity {

    private final int value;

    public Quantity(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
