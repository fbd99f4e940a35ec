// Stand-in for the RuStore SDK (outside code, not served by any registry here): the error a
// RuStore call fails with when the user is not signed in to RuStore.
package ru.rustore.sdk.core.exception;

public class RuStoreUserUnauthorizedException extends RuStoreException {

    public RuStoreUserUnauthorizedException() {
        super("User is not authorized in RuStore");
    }
}
