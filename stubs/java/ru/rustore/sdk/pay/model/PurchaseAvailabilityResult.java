// Stand-in for the RuStore SDK (outside code, not served by any registry here): whether purchases
// can be made, and if not, why.
package ru.rustore.sdk.pay.model;

public abstract class PurchaseAvailabilityResult {

    private PurchaseAvailabilityResult() {
    }

    public static final class Available extends PurchaseAvailabilityResult {

        public Available() {
        }

        @Override
        public String toString() {
            return "Available";
        }
    }

    public static final class Unavailable extends PurchaseAvailabilityResult {

        private final Throwable cause;

        public Unavailable(Throwable cause) {
            this.cause = cause;
        }

        @Override
        public String toString() {
            return "Unavailable(cause=" + cause + ")";
        }
    }
}
