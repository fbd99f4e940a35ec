// Stand-in for the RuStore SDK (outside code, not served by any registry here): the error a
// RuStore call fails with when the user is banned in RuStore.
package ru.rustore.sdk.core.exception;

public class RuStoreUserBannedException extends RuStoreException {

    public RuStoreUserBannedException() {
        super("User is banned in RuStore");
    }
}
