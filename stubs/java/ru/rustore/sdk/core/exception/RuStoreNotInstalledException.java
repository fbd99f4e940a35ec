// Stand-in for the RuStore SDK (outside code, not served by any registry here): the error a
// RuStore call fails with when the RuStore app is not installed.
package ru.rustore.sdk.core.exception;

public class RuStoreNotInstalledException extends RuStoreException {

    public RuStoreNotInstalledException() {
        super("RuStore is not installed");
    }
}
