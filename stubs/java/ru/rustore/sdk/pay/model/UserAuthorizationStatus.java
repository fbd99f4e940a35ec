// Stand-in for the RuStore SDK (outside code, not served by any registry here): whether the user is signed in to RuStore.
package ru.rustore.sdk.pay.model;

public enum UserAuthorizationStatus {
    AUTHORIZED,
    UNAUTHORIZED
}
