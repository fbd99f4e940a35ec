// Stand-in for the RuStore SDK (outside code, not served by any registry here): how the caller prefers a purchase to run (one step: paid at once).
package ru.rustore.sdk.pay.model;

public enum PreferredPurchaseType {
    ONE_STEP
}
