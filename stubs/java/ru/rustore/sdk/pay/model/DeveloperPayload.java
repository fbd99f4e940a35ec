// Stand-in for the RuStore SDK (outside code, not served by any registry here): the developer's text that a purchase carries.
package ru.rustore.sdk.pay.model;

public final class DeveloperPayload {

    private final String value;

    public DeveloperPayload(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
