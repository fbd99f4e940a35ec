// Stand-in for the RuStore SDK (outside code, not served by any registry here): the one pay client
// and its purchase, product and user interactors.
package ru.rustore.sdk.pay;

public final class RuStorePayClient {

    private static final RuStorePayClient INSTANCE = new RuStorePayClient();

    private final PurchaseInteractor purchaseInteractor = new PurchaseInteractor();
    private final ProductInteractor productInteractor = new ProductInteractor();
    private final UserInteractor userInteractor = new UserInteractor();

    private RuStorePayClient() {
    }

    public static final class Companion {

        private Companion() {
        }

        public static RuStorePayClient getInstance() {
            return INSTANCE;
        }
    }

    public PurchaseInteractor getPurchaseInteractor() {
        return purchaseInteractor;
    }

    public ProductInteractor getProductInteractor() {
        return productInteractor;
    }

    public UserInteractor getUserInteractor() {
        return userInteractor;
    }
}
