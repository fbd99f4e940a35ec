// Stand-in for the RuStore SDK (outside code, not served by any registry here): how a purchase ran, as its result reports it.
package ru.rustore.sdk.pay.model;

public enum PurchaseType {
    ONE_STEP
}
