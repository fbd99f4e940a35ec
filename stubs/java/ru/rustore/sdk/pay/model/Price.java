// Stand-in for the RuStore SDK (outside code, not served by any registry here): the price of a product in minor units (kopecks).
package ru.rustore.sdk.pay.model;

public final class Price {

    private final int value;

    public Price(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
