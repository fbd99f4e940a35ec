// Stand-in for the RuStore SDK (outside code, not served by any registry here): the base of the
// errors that RuStore calls fail with.
package ru.rustore.sdk.core.exception;

public class RuStoreException extends RuntimeException {

    public RuStoreException(String message) {
        super(message);
    }
}
