// Stand-in for the RuStore SDK (outside code, not served by any registry here): the theme of the payment screens.
package ru.rustore.sdk.pay.model;

public enum SdkTheme {
    LIGHT
}
