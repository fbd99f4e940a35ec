// Stand-in for the RuStore SDK (outside code, not served by any registry here): the developer's id of the user who buys.
package ru.rustore.sdk.pay.model;

public final class AppUserId {

    private final String value;

    public AppUserId(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
