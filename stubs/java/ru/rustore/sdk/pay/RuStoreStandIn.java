// Stand-in for the RuStore SDK (outside code, not served by any registry here): the control that
// tests use to steer the stand-in. By default a purchase is unpaid (it fails with
// ProductPurchaseCancelled), purchases are available, the user is authorized, every product costs
// DEFAULT_PRICE and the review calls succeed. Only a test's own call changes that.
package ru.rustore.sdk.pay;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.rustore.sdk.pay.model.UserAuthorizationStatus;

public final class RuStoreStandIn {

    /** The price, in minor units, of a product whose price no test has set. */
    public static final int DEFAULT_PRICE = 9900;

    static volatile boolean pay;
    static volatile String purchaseError;
    static volatile Throwable clientError;
    static volatile Throwable unavailableCause;
    static volatile UserAuthorizationStatus userAuthorizationStatus = UserAuthorizationStatus.AUTHORIZED;
    static final Map<String, Integer> prices = new ConcurrentHashMap<>();
    private static volatile Throwable reviewError;

    private RuStoreStandIn() {
    }

    /** true: purchases are paid and succeed; false (default): they fail with ProductPurchaseCancelled. */
    public static void setPay(boolean paid) {
        pay = paid;
    }

    /** Non-null: purchases fail with ProductPurchaseException carrying this message; null clears. */
    public static void setPurchaseError(String message) {
        purchaseError = message;
    }

    /**
     * Non-null: every pay call (purchase, purchase availability, authorization status, products)
     * fails with this error, before any other setting is looked at; null clears.
     */
    public static void setClientError(Throwable error) {
        clientError = error;
    }

    /** Non-null: purchase availability answers Unavailable with this cause; null: Available. */
    public static void setPurchaseUnavailable(Throwable cause) {
        unavailableCause = cause;
    }

    /** The status the authorization query answers; null is answered as null. */
    public static void setUserAuthorizationStatus(UserAuthorizationStatus status) {
        userAuthorizationStatus = status;
    }

    /** The price, in minor units, that the product query gives the product with this id. */
    public static void setPrice(String productId, int minorUnits) {
        prices.put(productId, minorUnits);
    }

    /** Non-null: requestReviewFlow and launchReviewFlow fail with this error; null clears. */
    public static void setReviewError(Throwable error) {
        reviewError = error;
    }

    /** The error the review calls fail with, or null; read by the review manager. */
    public static Throwable reviewError() {
        return reviewError;
    }

    /** Back to the defaults. */
    public static void reset() {
        pay = false;
        purchaseError = null;
        clientError = null;
        unavailableCause = null;
        userAuthorizationStatus = UserAuthorizationStatus.AUTHORIZED;
        prices.clear();
        reviewError = null;
    }
}
