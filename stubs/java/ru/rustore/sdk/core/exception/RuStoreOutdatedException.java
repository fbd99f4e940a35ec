// Stand-in for the RuStore SDK (outside code, not served by any registry here): the error a
// RuStore call fails with when the installed RuStore app is too old.
package ru.rustore.sdk.core.exception;

public class RuStoreOutdatedException extends RuStoreException {

    public RuStoreOutdatedException() {
        super("RuStore is outdated");
    }
}
