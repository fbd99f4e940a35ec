// Stand-in for the RuStore SDK (outside code, not served by any registry here): the id RuStore gives a purchase.
package ru.rustore.sdk.pay.model;

public final class PurchaseId {

    private final String value;

    public PurchaseId(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
