// Stand-in for the RuStore SDK (outside code, not served by any registry here): the error a
// RuStore call fails with when the application is banned in RuStore.
package ru.rustore.sdk.core.exception;

public class RuStoreApplicationBannedException extends RuStoreException {

    public RuStoreApplicationBannedException() {
        super("Application is banned in RuStore");
    }
}
