// Stand-in for the RuStore SDK (outside code, not served by any registry here): the errors a
// purchase fails with, when the payment itself fails or when the user cancels it.
package ru.rustore.sdk.pay.model;

import ru.rustore.sdk.core.exception.RuStoreException;

public abstract class RuStorePaymentException extends RuStoreException {

    private RuStorePaymentException(String message) {
        super(message);
    }

    public static final class ProductPurchaseException extends RuStorePaymentException {

        public ProductPurchaseException(String message) {
            super(message);
        }
    }

    public static final class ProductPurchaseCancelled extends RuStorePaymentException {

        public ProductPurchaseCancelled(String message) {
            super(message);
        }
    }
}
