// Stand-in for the RuStore SDK (outside code, not served by any registry here): the result of a
// paid purchase.
package ru.rustore.sdk.pay.model;

/**
 * Holds the eight purchase values given to the constructor, and each getter returns one of them;
 * toString prints the ids and the quantity through their inner values, showing a null one as
 * "null".
 */
public final class ProductPurchaseResult {

    private final PurchaseId purchaseId;
    private final ProductId productId;
    private final InvoiceId invoiceId;
    private final OrderId orderId;
    private final PurchaseType purchaseType;
    private final ProductType productType;
    private final Quantity quantity;
    private final boolean sandbox;

    public ProductPurchaseResult(PurchaseId purchaseId, ProductId productId, InvoiceId invoiceId,
            OrderId orderId, PurchaseType purchaseType, ProductType productType, Quantity quantity,
            boolean sandbox) {
        this.purchaseId = purchaseId;
        this.productId = productId;
        this.invoiceId = invoiceId;
        this.orderId = orderId;
        this.purchaseType = purchaseType;
        this.productType = productType;
        this.quantity = quantity;
        this.sandbox = sandbox;
    }

    public PurchaseId getPurchaseId() {
        return purchaseId;
    }

    public ProductId getProductId() {
        return productId;
    }

    public InvoiceId getInvoiceId() {
        return invoiceId;
    }

    public OrderId getOrderId() {
        return orderId;
    }

    public PurchaseType getPurchaseType() {
        return purchaseType;
    }

    public ProductType getProductType() {
        return productType;
    }

    public Quantity getQuantity() {
        return quantity;
    }

    public boolean getSandbox() {
        return sandbox;
    }

    @Override
    public String toString() {
        return "ProductPurchaseResult(purchaseId=" + (purchaseId == null ? null : purchaseId.getValue())
                + ", productId=" + (productId == null ? null : productId.getValue())
                + ", invoiceId=" + (invoiceId == null ? null : invoiceId.getValue())
                + ", orderId=" + (orderId == null ? null : orderId.getValue())
                + ", purchaseType=" + purchaseType
                + ", productType=" + productType
                + ", quantity=" + (quantity == null ? null : quantity.getValue())
                + ", sandbox=" + sandbox + ")";
    }
}
