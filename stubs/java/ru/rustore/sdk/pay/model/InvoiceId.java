// Stand-in for the RuStore SDK (outside code, not served by any registry here): the id of the invoice of a purchase.
package ru.rustore.sdk.pay.model;

public final class InvoiceId {

    private final String value;

    public InvoiceId(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
