// Stand-in for the RuStore SDK (outside code, not served by any registry here): what a purchase
// buys and the developer's data it carries. Quantity, order id, payload, user id and e-mail may be
// null.
package ru.rustore.sdk.pay.model;

public final class ProductPurchaseParams {

    private final ProductId productId;
    private final Quantity quantity;
    private final OrderId orderId;
    private final DeveloperPayload developerPayload;
    private final AppUserId appUserId;
    private final AppUserEmail appUserEmail;

    public ProductPurchaseParams(ProductId productId, Quantity quantity, OrderId orderId,
            DeveloperPayload developerPayload, AppUserId appUserId, AppUserEmail appUserEmail) {
        this.productId = productId;
        this.quantity = quantity;
        this.orderId = orderId;
        this.developerPayload = developerPayload;
        this.appUserId = appUserId;
        this.appUserEmail = appUserEmail;
    }

    public ProductId getProductId() {
        return productId;
    }

    public Quantity getQuantity() {
        return quantity;
    }

    public OrderId getOrderId() {
        return orderId;
    }
}
