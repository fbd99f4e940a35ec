// Stand-in for the RuStore SDK (outside code, not served by any registry here): the developer's e-mail of the user who buys.
package ru.rustore.sdk.pay.model;

public final class AppUserEmail {

    private final String value;

    public AppUserEmail(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
